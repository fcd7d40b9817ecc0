/*
 * Queue counters (waiting, running, completed, total) that can be passed in a Parcel. Unlike the
 * event records, the fields are mutable, so a holder can update the counters in place. All four
 * are written and read as ints in declaration order.
 */
package cn.uc.android.library.easydownload.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 下载队列的简要数据：等待、运行、已完成和总任务数
 */
public class DownloadTask implements Parcelable {

    public int waiting;
    public int running;
    public int completed;
    public int total;

    public DownloadTask(int waiting, int running, int completed, int total) {
        this.waiting = waiting;
        this.running = running;
        this.completed = completed;
        this.total = total;
    }

    @Override
    public String toString() {
        // This label differs from the class name and is used only for logging.
        return "DownloadStats{" +
                "waiting=" + waiting +
                ", running=" + running +
                ", completed=" + completed +
                ", total=" + total +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(waiting);
        dest.writeInt(running);
        dest.writeInt(completed);
        dest.writeInt(total);
    }

    /**
     * The four ints must be read in the order writeToParcel writes them. Swapping two of them
     * fails silently, because every value has the same type.
     */
    protected DownloadTask(Parcel in) {
        waiting = in.readInt();
        running = in.readInt();
        completed = in.readInt();
        total = in.readInt();
    }

    /**
     * Android needs this public static CREATOR field, found by name, to unparcel the counters.
     */
    public static final Parcelable.Creator<DownloadTask> CREATOR = new DownloadTaskCreator();

}
