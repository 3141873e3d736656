/*
 * An immutable pair of a download URL and the path to write it to; builder is the only way to
 * create one.
 */
package com.melvilia.tianxingjian.sdk.download;

public class DownloadTask {
    public final String url;
    /**
     * The file to write.
     */
    public final String savePath;

    private DownloadTask(String url, String savePath) {
        this.url = url;
        this.savePath = savePath;
    }

    public static DownloadTask builder(String url, String savePath) {
        return new DownloadTask(url, savePath);
    }
}
