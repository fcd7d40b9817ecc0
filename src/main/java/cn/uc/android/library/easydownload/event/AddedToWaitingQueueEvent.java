/*
 * Parcelable event holding only the id of a task that has joined the waiting queue, as
 * EasyDownloader.onAdded sends it; writeToParcel writes the id and the Parcel constructor, reached
 * through CREATOR, reads it back.
 */
package cn.uc.android.library.easydownload.event;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 当下载任务加入到等待队列时，该事件被发出
 */
public class AddedToWaitingQueueEvent implements Parcelable {

    public final String taskId;

    public AddedToWaitingQueueEvent(String taskId) {
        this.taskId = taskId;
    }

    @Override
    public String toString() {
        return "DownloadEventAddedToWaitingQueue{" +
                "id='" + taskId + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(taskId);
    }

    /**
     * Must read fields in the order writeToParcel writes them.
     */
    protected AddedToWaitingQueueEvent(Parcel in) {
        taskId = in.readString();
    }

    public static final Parcelable.Creator<AddedToWaitingQueueEvent> CREATOR = new
            AddedToWaitingQueueEventCreator();

}
