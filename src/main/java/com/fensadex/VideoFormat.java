/*
 * Describes one downloadable format of a video: quality, resolution, size, container, MIME type,
 * the URLs, and the HTTP headers to request them with. The setters return this, so extractors can
 * chain them. The Gson names map JSON keys onto the fields, while headers has no annotation.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order, headers
 * last, so that a format can pass between Android components.
 */
package com.fensadex;

import android.os.Parcel;
import android.os.Parcelable;

import app.crypto.XorDecoder;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoFormat implements Parcelable {

    public static final Parcelable.Creator<VideoFormat> CREATOR = new VideoFormatCreator();

    @SerializedName(value = "quality")
    private String quality;
    @SerializedName(value = "resolution")
    private String resolution;
    @SerializedName(value = "size")
    private String size;
    @SerializedName(value = "urls")
    private String[] urls;
    @SerializedName(value = "container")
    private String container;
    @SerializedName(value = "mime")
    private String mime;
    /**
     * Starts empty rather than null, so getHeaders and writeToParcel can iterate it without a
     * check; it holds one list of values per header name.
     */
    private Map<String, List<String>> headers = new HashMap<>();


    public VideoFormat() {

    }

    /**
     * put replaces any earlier values under the same name instead of merging with them.
     */
    public VideoFormat addHeader(String name, List<String> values) {
        this.headers.put(name, values);
        return this;
    }

    /**
     * Returns the live map, so any change a caller makes shows up in this format and in what it
     * later writes to a Parcel.
     */
    public Map<String, List<String>> getHeaders() {
        return this.headers;
    }

    public String getQuality() {
        return this.quality;
    }

    public String getResolution() {
        return this.resolution;
    }

    public String getSize() {
        return this.size;
    }

    /**
     * Returns the stored array itself, so changing its elements changes this format.
     */
    public String[] getUrls() {
        return this.urls;
    }

    @Override
    public String toString() {
        byte[] encoded = new byte[0];
        // Concatenates the fields with decoded separators; a null field appears as the text null.
        return XorDecoder.decode(encoded, "") + this.quality + XorDecoder.decode(encoded, "") + this.size + XorDecoder.decode(encoded, "") + this.joinUrls(this.urls) + XorDecoder.decode(encoded, "") + this.mime + XorDecoder.decode(encoded, "") + this.container;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.quality);
        parcel.writeString(this.resolution);
        parcel.writeString(this.size);
        // writeStringArray accepts a null array, and createStringArray in the Parcel constructor
        // gives back null for it.
        parcel.writeStringArray(this.urls);
        parcel.writeString(this.mime);
        parcel.writeString(this.container);
        // The count goes first so the constructor knows how many pairs follow; for example, two
        // headers are written as 2, name1, list1, name2, list2.
        parcel.writeInt(this.headers.size());

        for (Map.Entry<String, List<String>> entry : this.headers.entrySet()) {
            parcel.writeString(entry.getKey());
            parcel.writeStringList(entry.getValue());
        }

    }

    public VideoFormat setUrls(String[] urls) {
        this.urls = urls;
        return this;
    }

    public VideoFormat setMime(String mime) {
        this.mime = mime;
        return this;
    }

    public VideoFormat setQuality(String quality) {
        this.quality = quality;
        return this;
    }

    public VideoFormat setResolution(String resolution) {
        this.resolution = resolution;
        return this;
    }

    public VideoFormat setSize(String size) {
        this.size = size;
        return this;
    }

    /**
     * Reads in exactly the order writeToParcel writes; moving a read on either side would shift
     * every value after it.
     */
    protected VideoFormat(Parcel parcel) {
        this.quality = parcel.readString();
        this.resolution = parcel.readString();
        this.size = parcel.readString();
        this.urls = parcel.createStringArray();
        this.mime = parcel.readString();
        this.container = parcel.readString();
        int headerCount = parcel.readInt();
        this.headers = new HashMap<>(headerCount);

        for (int index = 0; index < headerCount; ++index) {
            // Each key is read before its list, matching the pair order written by writeToParcel.
            this.headers.put(parcel.readString(), parcel.createStringArrayList());
        }

    }

    /**
     * Wraps the URLs in decoded opening and closing text, with a decoded separator after each URL;
     * a null array yields only the opening and closing text.
     */
    private String joinUrls(String[] urls) {
        StringBuilder builder = new StringBuilder();
        builder.append(XorDecoder.decode(new byte[0], ""));

        if (urls != null) {
            for (String url : urls) {
                builder.append(url);
                builder.append(XorDecoder.decode(new byte[0], ""));
            }
        }

        builder.append(XorDecoder.decode(new byte[0], ""));
        return builder.toString();
    }

    public String getContainer() {
        return this.container;
    }

    public VideoFormat setContainer(String container) {
        this.container = container;
        return this;
    }
}
