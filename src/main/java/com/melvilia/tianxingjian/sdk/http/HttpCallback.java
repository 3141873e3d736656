/*
 * Receives a response body as a string, or a status and an error message.
 */
package com.melvilia.tianxingjian.sdk.http;

public interface HttpCallback {
    void onSuccess(String res);

    void onFailure(String status, String errorMsg);
}
