package com.melvilia.tianxingjian.sdk.http;

import com.melvilia.tianxingjian.sdk.utis.OpenApi;
import com.melvilia.tianxingjian.sdk.utis.UrlUtils;

import java.util.Map;

public class HttpUrl {
    /**
     * The platform's pages.
     */
    public static String h5Host = "https://h5.adplatform.example/";
    /**
     * The platform's API.
     */
    public static String apiHost = "https://api.adplatform.example/";

    /**
     * A page URL (h5Host + path, or path itself when it starts with http) with the signed SDK params and en.
     */
    public static String getHttpUrl(String path, int en) {
        // The "http" prefix also matches "https" URLs, which are used as they are.
        String url = path.startsWith("http") ? path : h5Host + path;
        OpenApi api = OpenApi.getInstance();
        Map<String, String> params = UrlUtils.getParamsMap(api.getContext());
        // Added before signing, so "en" is covered by the sign.
        params.put("en", String.valueOf(en));
        // Joins with "&" when the URL already has a query.
        return url + (url.contains("?") ? "&" : "?") + UrlUtils.getSignWithParams(params, api.getAppKey());
    }
}
