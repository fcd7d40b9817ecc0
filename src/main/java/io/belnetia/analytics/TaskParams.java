/*
 * Download options serialized by Gson into the JSON string that DownloadManager passes to the
 * downloader, under fixed JSON field names.
 */
package io.belnetia.analytics;

import com.google.gson.annotations.SerializedName;

public class TaskParams {
    @SerializedName("fastDownload")
    public boolean fastDownload;
    @SerializedName("content")
    public String content;

    public TaskParams(boolean fastDownload, String content) {
        this.fastDownload = fastDownload;
        this.content = content;
    }
    public TaskParams(boolean fastDownload) {
        this(fastDownload, null);
    }
}
