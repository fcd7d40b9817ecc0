/*
 * Parcelable creator for CompletedEvent: createFromParcel hands the Parcel to CompletedEvent's
 * Parcel constructor, and newArray returns a null-filled array of the requested size.
 */
package cn.uc.android.library.easydownload.event;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @see CompletedEvent
 */
final class CompletedEventCreator implements Parcelable.Creator<CompletedEvent> {

    @Override
    public CompletedEvent createFromParcel(Parcel source) {
        return new CompletedEvent(source);
    }

    @Override
    public CompletedEvent[] newArray(int size) {
        return new CompletedEvent[size];
    }

}
