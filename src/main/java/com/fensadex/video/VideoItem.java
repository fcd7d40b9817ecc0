package com.fensadex.video;

import android.os.Parcel;
import android.os.Parcelable;

import b.c.b.a.c_2;

public class VideoItem implements Parcelable {

    public static final Parcelable.Creator<VideoItem> CREATOR = new VideoItemCreator();
    @c_2("channelAddress")
    private String channelAddress;
    @c_2("channelThumbnails")
    private String channelThumbnails;
    @c_2("channelTitle")
    private String channelTitle;
    @c_2("duration")
    private String duration;
    @c_2("playAddress")
    private String playAddress;
    @c_2("publishedAt")
    private String publishedAt;
    @c_2("thumbnails")
    private String thumbnails;
    @c_2("title")
    private String title;
    @c_2("videoId")
    private String videoId;
    @c_2("viewCount")
    private int viewCount;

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

    public int describeContents() {
        return 0;
    }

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
