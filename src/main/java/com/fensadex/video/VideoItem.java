/*
 * Holds one video listing that Gson can fill from JSON keys named by the annotations. Android
 * Parcel can also carry it between components. Both parcel methods handle the ten fields in the
 * same fixed order, and VideoItemCreator rebuilds instances through the protected constructor.
 */
package com.fensadex.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class VideoItem implements Parcelable {

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<VideoItem> CREATOR = new VideoItemCreator();
    @SerializedName("channelAddress")
    private String channelAddress;
    @SerializedName("channelThumbnails")
    private String channelThumbnails;
    @SerializedName("channelTitle")
    private String channelTitle;
    @SerializedName("duration")
    private String duration;
    @SerializedName("playAddress")
    private String playAddress;
    @SerializedName("publishedAt")
    private String publishedAt;
    @SerializedName("thumbnails")
    private String thumbnails;
    @SerializedName("title")
    private String title;
    @SerializedName("videoId")
    private String videoId;
    /**
     * This field is an int, so the JSON value must be numeric for Gson to map it.
     */
    @SerializedName("viewCount")
    private int viewCount;

    /**
     * The reads must follow writeToParcel's order exactly, with viewCount fifth as the only int.
     * Any mismatch shifts the values into the wrong fields.
     */
    protected VideoItem(Parcel in) {
        this.videoId = in.readString();
        this.title = in.readString();
        this.duration = in.readString();
        this.publishedAt = in.readString();
        this.viewCount = in.readInt();
        this.playAddress = in.readString();
        this.thumbnails = in.readString();
        this.channelTitle = in.readString();
        this.channelAddress = in.readString();
        this.channelThumbnails = in.readString();
    }

    public String getChannelAddress() {
        return this.channelAddress;
    }

    public String getChannelThumbnails() {
        return this.channelThumbnails;
    }

    public String getChannelTitle() {
        return this.channelTitle;
    }

    public String getDuration() {
        return this.duration;
    }

    public String getPlayAddress() {
        return this.playAddress;
    }

    public String getPublishedAt() {
        return this.publishedAt;
    }

    public String getThumbnails() {
        return this.thumbnails;
    }

    public String getTitle() {
        return this.title;
    }

    public int getViewCount() {
        return this.viewCount;
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Any change to this write order needs the same change in the Parcel constructor.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.videoId);
        dest.writeString(this.title);
        dest.writeString(this.duration);
        dest.writeString(this.publishedAt);
        dest.writeInt(this.viewCount);
        dest.writeString(this.playAddress);
        dest.writeString(this.thumbnails);
        dest.writeString(this.channelTitle);
        dest.writeString(this.channelAddress);
        dest.writeString(this.channelThumbnails);
    }
}
