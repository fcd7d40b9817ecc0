/*
 * Parcelable creator for VideoFormat: rebuilds one from a Parcel through its protected constructor
 * and allocates arrays of the requested size.
 */
package com.fensadex;

import android.os.Parcel;
import android.os.Parcelable;

final class VideoFormatCreator implements Parcelable.Creator<VideoFormat> {
    @Override
    public VideoFormat createFromParcel(Parcel parcel) {
        return new VideoFormat(parcel);
    }

    @Override
    public VideoFormat[] newArray(int size) {
        return new VideoFormat[size];
    }
}
