/*
 * Immutable record sent once a download's file information is known: task id, MIME type and
 * length, parceled as string, string, long.
 */
package cn.uc.android.library.easydownload.event;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 下载任务开始时（文件信息获取后）发出该事件
 */
public class StartEvent implements Parcelable {

    public final String taskId;
    public final String mimeType;
    public final long fileLength;

    public StartEvent(String taskId, String mimeType, long fileLength) {
        this.taskId = taskId;
        this.mimeType = mimeType;
        this.fileLength = fileLength;
    }

    @Override
    public String toString() {
        return "DownloadEventStart{" +
                "id='" + taskId + '\'' +
                ", mimeType='" + mimeType + '\'' +
                ", fileLength=" + fileLength +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(taskId);
        dest.writeString(mimeType);
        dest.writeLong(fileLength);
    }

    /**
     * Reads must keep the write order. mimeType and taskId are both strings, so swapping them
     * would go unnoticed.
     */
    protected StartEvent(Parcel in) {
        taskId = in.readString();
        mimeType = in.readString();
        fileLength = in.readLong();
    }

    /**
     * Android requires a public static field named CREATOR to rebuild a Parcelable.
     */
    public static final Parcelable.Creator<StartEvent> CREATOR = new StartEventCreator();

}
