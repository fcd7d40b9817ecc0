/*
 * Parcelable creator for StartEvent: createFromParcel calls StartEvent's Parcel constructor and
 * newArray returns a null-filled array of that size.
 */
package cn.uc.android.library.easydownload.event;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @see StartEvent
 */
final class StartEventCreator implements Parcelable.Creator<StartEvent> {

    @Override
    public StartEvent createFromParcel(Parcel source) {
        return new StartEvent(source);
    }

    @Override
    public StartEvent[] newArray(int size) {
        return new StartEvent[size];
    }

}
