/*
 * Holds the result of an extraction: the source url, title, thumbnail, duration, a multiple flag
 * and the list of VideoFormat entries. As a Parcelable it writes its fields in a fixed order,
 * which the Parcel constructor reads back. The formats come last as a typed list rebuilt through
 * VideoFormat.CREATOR.
 */
package com.fensadex;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class VideoInfo implements Parcelable {

    public final static Parcelable.Creator<VideoInfo> CREATOR = new VideoInfoCreator();

    @SerializedName("title")
    public final String title;
    @SerializedName(value = "detailList")
    public List<VideoFormat> detailList = new ArrayList<>();
    @SerializedName(value = "thumbnailUrl")
    public final String thumbnailUrl;
    @SerializedName(value = "oriUrl")
    public final String oriUrl;
    @SerializedName(value = "duration")
    public String duration;

    @SerializedName(value = "multiple")
    public boolean multiple;

    public VideoInfo(String oriUrl, String title, String thumbnailUrl) {
        this.oriUrl = oriUrl;
        this.title = title;
        this.thumbnailUrl = thumbnailUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.title);
        parcel.writeString(this.thumbnailUrl);
        parcel.writeString(this.oriUrl);
        parcel.writeString(this.duration);
        // The flag travels as one byte, 1 for true and 0 for false; on reading, any nonzero byte
        // counts as true.
        parcel.writeByte(this.multiple ? (byte) 1 : (byte) 0);
        parcel.writeTypedList(this.detailList);
    }

    protected VideoInfo(Parcel parcel) {
        this.title = parcel.readString();
        this.thumbnailUrl = parcel.readString();
        this.oriUrl = parcel.readString();
        this.duration = parcel.readString();
        this.multiple = parcel.readByte() != 0;
        // The list built from the Parcel replaces the default empty list.
        this.detailList = parcel.createTypedArrayList(VideoFormat.CREATOR);
    }
}
