/*
 * Rebuilds AddedToWaitingQueueEvent from a Parcel by calling its protected Parcel constructor,
 * visible here because both classes share a package; newArray returns an array of nulls.
 */
package cn.uc.android.library.easydownload.event;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @see AddedToWaitingQueueEvent
 */
final class AddedToWaitingQueueEventCreator implements Parcelable.Creator<AddedToWaitingQueueEvent> {

    @Override
    public AddedToWaitingQueueEvent createFromParcel(Parcel source) {
        return new AddedToWaitingQueueEvent(source);
    }

    @Override
    public AddedToWaitingQueueEvent[] newArray(int size) {
        return new AddedToWaitingQueueEvent[size];
    }

}
