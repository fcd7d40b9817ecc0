/*
 * Links a download task id to the page URL and format index it came from, with a retried flag that
 * the shorter constructor sets to false.
 */
package io.belnetia.db.model;

public class DownloadSource {
    public String taskId;
    public String pageUrl;
    public int formatIndex;
    public boolean retried;

    public DownloadSource(String taskId, String pageUrl, int formatIndex, boolean retried) {
        this.taskId = taskId;
        this.pageUrl = pageUrl;
        this.formatIndex = formatIndex;
        this.retried = retried;
    }

    public DownloadSource(String taskId, String pageUrl, int formatIndex) {
        this(taskId, pageUrl, formatIndex, false);
    }
}
