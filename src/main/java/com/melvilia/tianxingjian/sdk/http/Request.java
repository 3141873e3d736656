/*
 * Sends each GET request on a new thread and posts the result to a handler on the main looper.
 * init must run before the first get, because handler stays null until then.
 */
package com.melvilia.tianxingjian.sdk.http;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;

public class Request {
    private static Handler handler;

    public static void init(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    /**
     * A GET on a background thread; the callback runs on the main thread.
     */
    public static void get(String url, Map<String, String> params, HttpCallback callback) {
        new Thread(() -> {
            try {
                Uri.Builder builder = Uri.parse(url).buildUpon();
                // Uri.Builder encodes each value, so callers pass raw values.
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    builder.appendQueryParameter(entry.getKey(), entry.getValue());
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(builder.toString()).openConnection();
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    String message = connection.getResponseMessage();
                    handler.post(() -> callback.onFailure(String.valueOf(code), message));
                    return;
                }
                // The \\A delimiter makes next() return the whole stream; an empty body gives an
                // empty string.
                Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
                String body = scanner.hasNext() ? scanner.next() : "";
                handler.post(() -> callback.onSuccess(body));
            } catch (Exception e) {
                // Network and read errors are reported as status -1 with the exception's message.
                handler.post(() -> callback.onFailure("-1", e.getMessage()));
            }
        }).start();
    }
}
