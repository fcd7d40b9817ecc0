/*
 * Parcelable creator for ErrorEvent: createFromParcel calls ErrorEvent's Parcel constructor and
 * newArray returns a null-filled array of that size.
 */
package cn.uc.android.library.easydownload.event;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @see ErrorEvent
 */
final class ErrorEventCreator implements Parcelable.Creator<ErrorEvent> {

    @Override
    public ErrorEvent createFromParcel(Parcel source) {
        return new ErrorEvent(source);
    }

    @Override
    public ErrorEvent[] newArray(int size) {
        return new ErrorEvent[size];
    }

}
