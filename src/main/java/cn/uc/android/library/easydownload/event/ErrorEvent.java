/*
 * Immutable record of a failed download: the task id, a numeric error code and a message, passed
 * through a Parcel in the order string, int, string.
 */
package cn.uc.android.library.easydownload.event;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 下载任务失败时发出该事件
 */
public class ErrorEvent implements Parcelable {

    public final String taskId;
    public final int errorCode;
    public final String errorMessage;

    public ErrorEvent(String taskId, int errorCode, String errorMessage) {
        this.taskId = taskId;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "DownloadEventError{" +
                "id='" + taskId + '\'' +
                ", errorCode=" + errorCode +
                ", errorMessage='" + errorMessage + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(taskId);
        dest.writeInt(errorCode);
        dest.writeString(errorMessage);
    }

    /**
     * Reads must mirror writeToParcel exactly. For example, swapping errorCode and errorMessage on
     * one side would misread the whole Parcel.
     */
    protected ErrorEvent(Parcel in) {
        taskId = in.readString();
        errorCode = in.readInt();
        errorMessage = in.readString();
    }

    /**
     * Android looks up this public static CREATOR field by that exact name to rebuild the event
     * from a Parcel.
     */
    public static final Parcelable.Creator<ErrorEvent> CREATOR = new ErrorEventCreator();

}
