/*
 * Parcelable creator for VideoInfo: rebuilds one from a Parcel through its protected constructor
 * and allocates arrays of the requested size.
 */
package com.fensadex;

import android.os.Parcel;
import android.os.Parcelable;

final class VideoInfoCreator implements Parcelable.Creator<VideoInfo> {
    @Override
    public VideoInfo createFromParcel(Parcel parcel) {
        return new VideoInfo(parcel);
    }

    @Override
    public VideoInfo[] newArray(int size) {
        return new VideoInfo[size];
    }
}
