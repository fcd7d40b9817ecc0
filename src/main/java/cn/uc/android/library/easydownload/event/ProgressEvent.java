/*
 * Immutable progress record for one download: bytes so far, total length and speed, alongside the
 * task id. It is written to a Parcel as a string followed by three longs.
 */
package cn.uc.android.library.easydownload.event;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 下载进度更新时发出该事件
 */
public class ProgressEvent implements Parcelable {

    public final String taskId;
    public final long downloadedBytes;
    public final long fileLength;
    /**
     * speed is carried as a raw long; FileUtils.formatSpeed treats a value like this as bytes per
     * second.
     */
    public final long speed;

    public ProgressEvent(String taskId, long downloadedBytes, long fileLength, long speed) {
        this.taskId = taskId;
        this.downloadedBytes = downloadedBytes;
        this.fileLength = fileLength;
        this.speed = speed;
    }

    @Override
    public String toString() {
        return "DownloadEventProgress{" +
                "id='" + taskId + '\'' +
                ", downloadedBytes=" + downloadedBytes +
                ", fileLength=" + fileLength +
                ", speed=" + speed +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(taskId);
        dest.writeLong(downloadedBytes);
        dest.writeLong(fileLength);
        dest.writeLong(speed);
    }

    /**
     * The read order must match writeToParcel. All three numbers are longs, so a mix-up would pass
     * without error and quietly swap the values.
     */
    protected ProgressEvent(Parcel in) {
        taskId = in.readString();
        downloadedBytes = in.readLong();
        fileLength = in.readLong();
        speed = in.readLong();
    }

    /**
     * Android requires this public static field named CREATOR to unparcel the event.
     */
    public static final Parcelable.Creator<ProgressEvent> CREATOR = new ProgressEventCreator();

}
