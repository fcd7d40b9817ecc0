/*
 * Parcelable event carrying a cancelled task's id and the absolute path of its output file, as
 * EasyDownloader.onCancelled builds it. writeToParcel writes the id and then the path, and the
 * protected Parcel constructor, used by CREATOR through CancelEventCreator, reads them in the same
 * order; swapping either side would exchange the two strings.
 */
package cn.uc.android.library.easydownload.event;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 该事件在下载任务取消时触发
 */
public class CancelEvent implements Parcelable {

    public final String taskId;
    public final String outputFilePath;

    public CancelEvent(String taskId, String outputFilePath) {
        this.taskId = taskId;
        this.outputFilePath = outputFilePath;
    }

    @Override
    public String toString() {
        return "DownloadEventCancel{" +
                "id='" + taskId + '\'' +
                ", outputFilePath='" + outputFilePath + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(taskId);
        dest.writeString(outputFilePath);
    }

    protected CancelEvent(Parcel in) {
        taskId = in.readString();
        outputFilePath = in.readString();
    }

    public static final Parcelable.Creator<CancelEvent> CREATOR = new CancelEventCreator();

}
