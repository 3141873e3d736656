package com.melvilia.tianxingjian.openapi;

/**
 * Base class of the host's JavaScript interface object; the host adds @JavascriptInterface methods.
 */
public class WebViewObject {
}
