/*
 * Creator that rebuilds CancelEvent through its protected Parcel constructor and gives null-filled
 * arrays from newArray.
 */
package cn.uc.android.library.easydownload.event;

import android.os.Parcel;
import android.os.Parcelable;

final class CancelEventCreator implements Parcelable.Creator<CancelEvent> {

    @Override
    public CancelEvent createFromParcel(Parcel source) {
        return new CancelEvent(source);
    }

    @Override
    public CancelEvent[] newArray(int size) {
        return new CancelEvent[size];
    }

}
