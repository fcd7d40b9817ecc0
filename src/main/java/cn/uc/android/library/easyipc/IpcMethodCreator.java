/*
 * Rebuilds IpcMethod from a Parcel through its Parcel constructor and supplies typed arrays as
 * IpcMethod.CREATOR.
 */
package cn.uc.android.library.easyipc;

import android.os.Parcel;
import android.os.Parcelable;

final class IpcMethodCreator implements Parcelable.Creator<IpcMethod> {

    @Override
    public IpcMethod createFromParcel(Parcel source) {
        return new IpcMethod(source);
    }

    @Override
    public IpcMethod[] newArray(int size) {
        return new IpcMethod[size];
    }

}
