/*
 * Rebuilds IpcArgs from a Parcel through its Parcel constructor and supplies typed arrays as
 * IpcArgs.CREATOR.
 */
package cn.uc.android.library.easyipc;

import android.os.Parcel;
import android.os.Parcelable;

final class IpcArgsCreator implements Parcelable.Creator<IpcArgs> {

    @Override
    public IpcArgs createFromParcel(Parcel source) {
        return new IpcArgs(source);
    }

    @Override
    public IpcArgs[] newArray(int size) {
        return new IpcArgs[size];
    }

}
