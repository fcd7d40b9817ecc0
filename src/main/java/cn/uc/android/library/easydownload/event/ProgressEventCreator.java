/*
 * Parcelable creator for ProgressEvent: createFromParcel calls ProgressEvent's Parcel constructor
 * and newArray returns a null-filled array of that size.
 */
package cn.uc.android.library.easydownload.event;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @see ProgressEvent
 */
final class ProgressEventCreator implements Parcelable.Creator<ProgressEvent> {

    @Override
    public ProgressEvent createFromParcel(Parcel source) {
        return new ProgressEvent(source);
    }

    @Override
    public ProgressEvent[] newArray(int size) {
        return new ProgressEvent[size];
    }

}
