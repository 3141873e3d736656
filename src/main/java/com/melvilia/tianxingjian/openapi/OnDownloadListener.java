/*
 * Receives a download's events: waiting, then progress in percent and bytes, then success or
 * failure.
 */
package com.melvilia.tianxingjian.openapi;

import java.io.File;

public interface OnDownloadListener {
    void onWaiting();

    void onProgress(int progress, long cur, long total, long speed);

    void onSuccess(File file);

    void onFailure(String code, String msg);
}
