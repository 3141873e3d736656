package com.melvilia.tianxingjian.openapi;

import android.content.Context;

/**
 * Called when a platform page asks the host to log the user in.
 */
public interface OnNeedLoginCallback {
    /**
     * Runs on the UI thread and receives the page's activity.
     */
    void onNeedLogin(Context context);
}
