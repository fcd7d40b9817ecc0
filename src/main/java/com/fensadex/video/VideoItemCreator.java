/*
 * Lets Parcelable rebuild VideoItem instances by calling the protected constructor, and sizes
 * typed arrays for it.
 */
package com.fensadex.video;

import android.os.Parcel;
import android.os.Parcelable;

final class VideoItemCreator implements Parcelable.Creator<VideoItem> {
    @Override
    public VideoItem createFromParcel(Parcel in) {
        return new VideoItem(in);
    }

    @Override
    public VideoItem[] newArray(int size) {
        // Returns an array of nulls, which Parcel fills in itself.
        return new VideoItem[size];
    }
}
