/*
 * Adds a cancellation event to the download listener's events.
 */
package com.melvilia.tianxingjian.sdk.download;

import com.melvilia.tianxingjian.openapi.OnDownloadListener;
import com.melvilia.tianxingjian.sdk.xutils.common.Callback;

public interface OnDownloadCallback extends OnDownloadListener {
    void onCancelled(Callback.CancelledException cancelledException);
}
