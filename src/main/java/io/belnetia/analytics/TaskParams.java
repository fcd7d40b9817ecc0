package io.belnetia.analytics;

import core.data.json.annotations.MapKey;

public class TaskParams {
    @MapKey("fastDownload")
    public boolean fastDownload;
    @MapKey("content")
    public String content;

    public TaskParams(boolean fastDownload, String content) {
        this.fastDownload = fastDownload;
        this.content = content;
    }
    public TaskParams(boolean fastDownload) {
        this(fastDownload, null);
    }
}
