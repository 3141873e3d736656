/*
 * Signs a parameter map with an app key, for page URLs and API calls alike.
 */
package com.melvilia.tianxingjian.sdk.utis;

import android.text.TextUtils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

public class SignUtil {
    /**
     * MD5 (upper-case hex) of the non-empty params but "sign", sorted by key as k=v&..., then key=appKey.
     */
    public static String generateSignature(Map<String, String> params, String key) throws Exception {
        StringBuilder sb = new StringBuilder();
        // TreeMap orders the keys, so the signature does not depend on the map's own order.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            // For a=1, b=x y, an empty c and sign=old with key k, the signed text is a=1&b=x
            // y&key=k.
            if (!"sign".equals(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        sb.append("key=").append(key);
        byte[] md5 = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
        return String.format("%032X", new BigInteger(1, md5));
    }
}
