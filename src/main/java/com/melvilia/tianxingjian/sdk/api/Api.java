/*
 * Fetches one task's details: it signs the common params plus id with the app key and sends a GET
 * to apiHost plus api/detail. The callback receives the raw body.
 */
package com.melvilia.tianxingjian.sdk.api;

import android.content.Context;

import com.melvilia.tianxingjian.sdk.http.HttpCallback;
import com.melvilia.tianxingjian.sdk.http.HttpUrl;
import com.melvilia.tianxingjian.sdk.http.Request;
import com.melvilia.tianxingjian.sdk.utis.OpenApi;
import com.melvilia.tianxingjian.sdk.utis.SignUtil;
import com.melvilia.tianxingjian.sdk.utis.UrlUtils;

import java.util.Map;

public class Api {
    public static void getTaskDetailInfo(Context context, String taskId, HttpCallback callback) {
        Map<String, String> params = UrlUtils.getParamsMap(context);
        params.put("id", taskId);
        try {
            params.put("sign", SignUtil.generateSignature(params, OpenApi.getInstance().getAppKey()));
        } catch (Exception e) {
            callback.onFailure("-1", e.getMessage());
            return;
        }
        Request.get(HttpUrl.apiHost + "api/detail", params, callback);
    }
}
