/*
 * Wraps a storage-layer download task with text and progress fields for display. The constructor
 * keeps the wrapped task and reads a resumable flag from its JSON extended data. Equality and
 * hashing use only the wrapped task's taskId, so two wrappers of the same task match in sets and
 * maps.
 */
package io.belnetia.pojo;

import app.crypto.XorDecoder;
import com.google.gson.Gson;

import io.belnetia.analytics.TaskParams;

public class DownloadTask {
    public cn.uc.android.library.easydownload.storage.DownloadTask info;
    public boolean selected;
    public String sizeText;
    public String remainingTimeText;
    public String progressText;
    public String speedText;
    public double progress;
    /**
     * Stays false when the wrapped task has no extended data; otherwise it takes the fastDownload
     * value parsed from that JSON.
     */
    public boolean resumable;

    public DownloadTask(cn.uc.android.library.easydownload.storage.DownloadTask task) {
        this.info = task;
        if (task.extendedData != null) {
            resumable = (new Gson()).fromJson(task.extendedData, TaskParams.class).fastDownload;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DownloadTask)) {
            return false;
        }
        DownloadTask downloadTask = (DownloadTask) obj;
        // Compares ids only, ignoring selection and progress fields; a null info or taskId throws
        // NullPointerException.
        return downloadTask.info.taskId.equals(this.info.taskId);
    }

    @Override
    public int hashCode() {
        return this.info.taskId.hashCode();
    }

    @Override
    public String toString() {
        // Joins each XorDecoder.decode result with the next field value in a fixed order: info,
        // progress, speed, remaining time, progress text, size and selected.
        return
                XorDecoder.decode(new byte[]{}, "")
                        + info
                        + XorDecoder.decode(new byte[]{}, "")
                        + progress
                        + XorDecoder.decode(new byte[]{}, "")
                        + speedText + ""
                        + XorDecoder.decode(new byte[]{}, "")
                        + remainingTimeText + ""
                        + XorDecoder.decode(new byte[]{}, "")
                        + progressText + ""
                        + XorDecoder.decode(new byte[]{}, "")
                        + sizeText + ""
                        + XorDecoder.decode(new byte[]{}, "")
                        + selected + "";
    }
}
