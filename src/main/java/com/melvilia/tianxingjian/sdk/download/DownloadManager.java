/*
 * A single shared instance downloads a URL to a file and starts installed apps through their
 * launch intent. Each download runs on its own new thread and reports to the callback through a
 * handler on the main looper. Each startDownload call builds its own thread and handler, so
 * parallel downloads share no state.
 */
package com.melvilia.tianxingjian.sdk.download;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadManager {
    private static final DownloadManager instance = new DownloadManager();

    public static DownloadManager getInstance() {
        return instance;
    }

    /**
     * Writes the URL's body to the task's savePath on a background thread; callbacks run on the main thread.
     */
    public void startDownload(Context context, DownloadTask task, OnDownloadCallback callback) {
        Handler handler = new Handler(context.getMainLooper());
        // onWaiting runs on the caller's thread, before the download thread starts.
        callback.onWaiting();
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(task.url).openConnection();
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    String message = connection.getResponseMessage();
                    handler.post(() -> callback.onFailure(String.valueOf(code), message));
                    return;
                }
                // This is -1 when the server sends no length, and progress then stays 0.
                long total = connection.getContentLength();
                long start = System.currentTimeMillis();
                long cur = 0;
                File file = new File(task.savePath);
                // getAbsoluteFile gives even a bare file name a parent directory to create.
                file.getAbsoluteFile().getParentFile().mkdirs();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        cur += n;
                        // A final copy of cur for the posted lambda, because cur keeps changing.
                        long done = cur;
                        // Bytes per second since the start, with the elapsed time held to at least
                        // 1 ms to avoid dividing by zero; 20000 bytes after 100 ms gives 200000.
                        long speed = cur * 1000 / Math.max(1, System.currentTimeMillis() - start);
                        // 25000 of 50000 bytes gives 50, and the last chunk gives 100.
                        int progress = total > 0 ? (int) (cur * 100 / total) : 0;
                        handler.post(() -> callback.onProgress(progress, done, total, speed));
                    }
                }
                handler.post(() -> callback.onSuccess(file));
            } catch (Exception e) {
                handler.post(() -> callback.onFailure("-1", e.getMessage()));
            }
        }).start();
    }

    public boolean launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }
}
