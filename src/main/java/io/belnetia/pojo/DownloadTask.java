package io.belnetia.pojo;

import app.crypto.XorDecoder;
import lib.serial.core.Deserializer;

import cn.uc.android.library.easydownload.storage.b_2;

import io.belnetia.analytics.TaskParams;

public class DownloadTask {
    public b_2 info;
    public boolean completed;
    public String url;
    public String savePath;
    public String mimeType;
    public String fileName;
    public double fileSize;
    public boolean resumable;

    public DownloadTask(b_2 task) {
        this.info = task;
        if (task.l != null) {
            resumable = (new Deserializer()).deserialize(task.l, TaskParams.class).resumable;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DownloadTask)) {
            return false;
        }
        DownloadTask downloadTask = (DownloadTask) obj;
        return downloadTask.info.a.equals(this.info.a);
    }

    @Override
    public int hashCode() {
        return this.info.a.hashCode();
    }

    @Override
    public String toString() {
        return
                XorDecoder.decode(new byte[]{}, "")
                        + info
                        + XorDecoder.decode(new byte[]{}, "")
                        + fileSize
                        + XorDecoder.decode(new byte[]{}, "")
                        + fileName + ""
                        + XorDecoder.decode(new byte[]{}, "")
                        + savePath + ""
                        + XorDecoder.decode(new byte[]{}, "")
                        + mimeType + ""
                        + XorDecoder.decode(new byte[]{}, "")
                        + url + ""
                        + XorDecoder.decode(new byte[]{}, "")
                        + completed + "";
    }
}
