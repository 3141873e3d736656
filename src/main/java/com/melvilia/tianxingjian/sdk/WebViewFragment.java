/*
 * Shows one platform page in a WebView with JavaScript and DOM storage enabled. The page gets the
 * host's optional script object and the SDK's own object, named tianxingjian. The page is the url
 * argument; with none, it is the task list from HttpUrl.getHttpUrl with the stored en value, which
 * defaults to 1. An optional splash image covers the web view in the same frame and is hidden when
 * a page finishes loading. Every navigation is first offered to the host's pay interceptor.
 */
package com.melvilia.tianxingjian.sdk;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melvilia.tianxingjian.openapi.OnNeedLoginCallback;
import com.melvilia.tianxingjian.openapi.OnPayInterceptorCallback;
import com.melvilia.tianxingjian.sdk.http.HttpUrl;
import com.melvilia.tianxingjian.sdk.utis.OpenApi;
import com.melvilia.tianxingjian.sdk.utis.SPManager;

/**
 * A platform page: the argument "url", else the task list; "splash" is an image shown until the page has loaded.
 */
public class WebViewFragment extends Fragment {
    WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        OpenApi api = OpenApi.getInstance();
        // Arguments may be absent; an empty bundle then means no url and no splash.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // The host object is added only when both the object and its name were set.
        if (api.javaScriptInterfaceObj != null && api.javaScriptInterfaceName != null) {
            webView.addJavascriptInterface(api.javaScriptInterfaceObj, api.javaScriptInterfaceName);
        }
        webView.addJavascriptInterface(new SdkObject(), "tianxingjian");
        FrameLayout layout = new FrameLayout(activity);
        layout.addView(webView);
        ImageView splash = new ImageView(activity);
        splash.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int splashRes = args.getInt("splash", -1);
        if (splashRes != -1) {
            splash.setImageResource(splashRes);
            // Added after the web view, so it is drawn on top of it.
            layout.addView(splash);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                OnPayInterceptorCallback callback = api.getOnPayInterceptorCallback();
                // With no interceptor this returns false, so the web view loads the URL itself.
                return callback != null && callback.onPayInterceptor(getActivity(), url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs for every finished page, so the splash stays hidden after the first one.
                splash.setVisibility(View.GONE);
            }
        });
        String url = args.getString("url");
        webView.loadUrl(url != null ? url : HttpUrl.getHttpUrl("home", SPManager.getValue(activity, "en", 1)));
        return layout;
    }

    /**
     * The SDK's own object in the page, "tianxingjian".
     */
    class SdkObject {
        @JavascriptInterface
        public void needLogin() {
            Activity activity = getActivity();
            OnNeedLoginCallback callback = OpenApi.getInstance().onNeedLoginCallback;
            if (callback != null && activity != null) {
                activity.runOnUiThread(() -> callback.onNeedLogin(activity));
            }
        }
    }
}
