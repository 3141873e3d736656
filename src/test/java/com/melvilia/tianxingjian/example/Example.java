/*
 * Runs a host app's usual flow under Robolectric against a local PlatformServer, built from the
 * key demo-key, three tasks and the working directory. It sets up the SDK, opens the task list and
 * prints the URL that the page's web view loaded. It then asks for the task list and prints the
 * result. The server and init get the same key, which the signed requests need.
 */
package com.melvilia.tianxingjian.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.melvilia.tianxingjian.openapi.OnHttpCallback;
import com.melvilia.tianxingjian.platform.PlatformServer;
import com.melvilia.tianxingjian.sdk.WebViewActivity;
import com.melvilia.tianxingjian.sdk.http.HttpUrl;
import com.melvilia.tianxingjian.sdk.utis.OpenApi;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * A host app's use of the SDK, against the platform stand-in: mvn -B -ntp test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JSONArray tasks = new JSONArray("[{'id':'1','type':'game','advert':{'product_name':'Puzzle'}},"
                + "{'id':'2','type':'game','advert':{'product_name':'Racing'}},{'id':'3','type':'app','advert':{'product_name':'Reader'}}]");
        try (PlatformServer server = new PlatformServer("demo-key", tasks, new File("."))) {
            // Points API calls at the local server; page URLs stay on h5Host.
            HttpUrl.apiHost = server.url();

            OpenApi.getInstance().init(app, "media-1", "demo-key", "demo-channel").setUserId("user-1").setTitle("Tasks");
            OpenApi.getInstance().jumpAdList(app, "user-1", 0);
            // Under Robolectric, jumpAdList only records the intent, so the activity is built from
            // that intent by hand.
            Intent started = shadowOf(app).getNextStartedActivity();
            Activity page = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
            System.out.println("page loads: " + shadowOf(findWebView(page.getWindow().getDecorView())).getLastLoadedUrl());

            boolean[] done = {false};
            OpenApi.getInstance().getTaskList("user-1", null, new OnHttpCallback() {
                public void onSuccess(JSONArray data) {
                    System.out.println("tasks: " + data);
                    done[0] = true;
                }

                public void onFailure(String code, String message) {
                    System.out.println("failed: " + code + " " + message);
                    done[0] = true;
                }
            });
            // getTaskList answers through the main looper, so the loop idles it until a callback
            // has run or ten seconds have passed.
            for (long end = System.currentTimeMillis() + 10000; !done[0] && System.currentTimeMillis() < end; Thread.sleep(10)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /**
     * Searches the view tree depth-first for the first WebView and returns null when there is
     * none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
