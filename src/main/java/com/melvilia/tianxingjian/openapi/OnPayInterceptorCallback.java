package com.melvilia.tianxingjian.openapi;

import android.app.Activity;

/**
 * Asked for each URL that a page of the SDK navigates to; true means the host took it over.
 */
public interface OnPayInterceptorCallback {
    /**
     * Runs for in-page navigation. false leaves the URL to the WebView; activity is null once the
     * page is detached.
     */
    boolean onPayInterceptor(Activity activity, String url);
}
