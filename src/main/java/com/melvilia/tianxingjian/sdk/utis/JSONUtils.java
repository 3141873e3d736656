/*
 * Reads platform replies: a reply is OK when status_code reads as 200, and unparseable text counts
 * as not OK. formatJSONObjectWithData throws when data is missing.
 */
package com.melvilia.tianxingjian.sdk.utis;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {
    public static boolean isResponseOK(String res) {
        try {
            return "200".equals(new JSONObject(res).optString("status_code"));
        } catch (JSONException e) {
            return false;
        }
    }

    public static JSONObject formatJSONObjectWithData(String res) throws JSONException {
        return new JSONObject(res).getJSONObject("data");
    }
}
