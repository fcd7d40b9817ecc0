/*
 * Immutable record of a finished download that can be passed in a Parcel. The task id, byte counts
 * and final file path are written to the Parcel and read back in the same order.
 */
package cn.uc.android.library.easydownload.event;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 下载任务完成时发出该事件
 */
public class CompletedEvent implements Parcelable {

    public final String taskId;
    public final long downloadedBytes;
    public final long fileLength;
    public final String finalOutputFilePath;

    public CompletedEvent(String taskId, long downloadedBytes, long fileLength, String finalOutputFilePath) {
        this.taskId = taskId;
        this.downloadedBytes = downloadedBytes;
        this.fileLength = fileLength;
        this.finalOutputFilePath = finalOutputFilePath;
    }

    @Override
    public String toString() {
        // This label names the fields for logs only and is not used when parceling.
        return "DownloadEventCompleted{" +
                "id='" + taskId + '\'' +
                ", downloadedBytes=" + downloadedBytes +
                ", fileLength=" + fileLength +
                ", finalOutputFilePath='" + finalOutputFilePath + '\'' +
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
        dest.writeString(finalOutputFilePath);
    }

    /**
     * Reads must follow the order writeToParcel uses: string, long, long, string. A field added to
     * one method must be added to the other at the same position, or every later value is misread.
     */
    protected CompletedEvent(Parcel in) {
        taskId = in.readString();
        downloadedBytes = in.readLong();
        fileLength = in.readLong();
        finalOutputFilePath = in.readString();
    }

    /**
     * Android requires a public static field named CREATOR on every Parcelable class to rebuild it
     * from a Parcel.
     */
    public static final Parcelable.Creator<CompletedEvent> CREATOR = new CompletedEventCreator();

}
