/*
 * Builds the params that every request carries, taken from OpenApi and the stored oaid, and turns
 * a param map into a signed query string sorted by key.
 */
package com.melvilia.tianxingjian.sdk.utis;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class UrlUtils {
    /**
     * The parameters that every platform page and API call carries.
     */
    public static Map<String, String> getParamsMap(Context context) {
        OpenApi api = OpenApi.getInstance();
        Map<String, String> map = new HashMap<>();
        map.put("media_id", api.getAppId());
        map.put("user_id", api.getUserId());
        map.put("device_type", "2");
        // Empty string when no oaid was ever stored.
        map.put("oaid", SPManager.getValue(context, "oaid", ""));
        map.put("channel", api.getChannel());
        map.put("task_type", String.valueOf(api.getTaskType()));
        // An empty extra is left out, so it takes no part in the query or the signature.
        if (!TextUtils.isEmpty(api.getExtra())) {
            map.put("extra", api.getExtra());
        }
        return map;
    }

    /**
     * The params as a query string sorted by key, values URL-encoded, ending with &sign=.
     */
    public static String getSignWithParams(Map<String, String> params, String appKey) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            // Only the query carries encoded values, while the signature covers the raw ones. A
            // checker must decode the query first, and an extra of x 1&y then arrives intact.
            sb.append(entry.getKey()).append('=').append(Uri.encode(entry.getValue())).append('&');
        }
        try {
            return sb.append("sign=").append(SignUtil.generateSignature(params, appKey)).toString();
        } catch (Exception e) {
            // Signing failures surface as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }
}
