/*
 * Mutable record of one download as stored in the task table and passed through Parcels. Its URL
 * list and its parameters, held either as a list or as a key-to-list map, are flattened into
 * single strings by serializeUrls and serializeParams for DownloadTaskDatabase and rebuilt from
 * those strings by parseUrls and parseParams. The map takes precedence over the list both when
 * serializing and in getParams. writeToParcel and the Parcel constructor must keep the same field
 * order.
 */
package cn.uc.android.library.easydownload.storage;

import android.os.Parcel;
import android.os.Parcelable;

import cn.uc.android.library.easylog.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载任务数据模型
 */
public class DownloadTask implements Parcelable {

    public String taskId;
    public String title;
    public String iconUrl;    //download icon
    public String mimeType;
    private List<String> urls = new ArrayList<>();

    public String tmpOutputFilePath;
    public String finalOutputFilePath;

    /**
     * -1 marks the state as unset; updateTask writes state only when it is above -1.
     */
    public int state = -1;
    public int priority;

    /**
     * updateTask skips this when it is 0, so an update cannot bring the stored count back to zero.
     */
    public long downloadedBytes;  //downloaded bytes
    public long fileLength;

    public long customFlags;
    public String extendedData;

    public long createTime;

    /**
     * Params live in either this list or the map below; when both have entries, only the map is
     * serialized or returned by getParams.
     */
    private List<String> paramList = new ArrayList<>();
    private Map<String, List<String>> paramMap = new HashMap<>();

    public DownloadTask() {
    }

    /**
     * Joins URLs with a tab and no trailing tab, e.g. [a, b] gives "a<tab>b"; an empty list gives
     * an empty string. A URL that itself contains a tab would come back from parseUrls as two
     * URLs.
     */
    String serializeUrls() {
        if (!this.urls.isEmpty()) {
            StringBuilder sb = new StringBuilder();

            for (int i=0; i<this.urls.size()-1; i++) {
                sb.append(this.urls.get(i)).append("\t");
            }
            sb.append(this.urls.get(this.urls.size() - 1));

            return sb.toString();
        } else {
            return "";
        }
    }

    void parseUrls(String urlString) {
        // Clearing first means a null or empty string leaves the task with no URLs. String.split
        // drops trailing empty pieces, so "a<tab>" parses to [a].
        this.urls.clear();

        if (urlString != null && urlString.length() > 0) {
            this.urls.addAll(Arrays.asList(urlString.split("\t")));
        }
    }

    /**
     * Produces the string parseParams reads back: with a non-empty map, each entry that has values
     * becomes its key, a key separator and its values joined by the three-character separator
     * backtick-tab-backtick, with entries joined by backtick-newline-backtick; otherwise the list
     * is joined like map values. Example: list [x, y] gives "x`\t`y".
     */
    String serializeParams() {
        if (!this.paramMap.isEmpty()) {
            StringBuilder sb = new StringBuilder();

            for (Map.Entry<String, List<String>> entry : paramMap.entrySet()) {
                List<String> entryValue = entry.getValue();

                // Keys with an empty value list are left out, so they vanish on the round trip.
                if (!entryValue.isEmpty()) {
                    sb.append(entry.getKey());
                    sb.append("");

                    for (String s : entryValue) {
                        sb.append(s).append("`\t`");
                    }

                    // Each value separator is three characters long, so this removes the one after
                    // the last value.
                    sb.delete(sb.length() - 3, sb.length());
                    sb.append("`\n`");
                }
            }

            // drop the trailing entry separator
            if (sb.length() >= 3) {
                sb.delete(sb.length() - 3, sb.length());
            }

            return sb.toString();
        } else if (!this.paramList.isEmpty()) {
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < this.paramList.size() - 1; i++) {
                sb.append(this.paramList.get(i)).append("`\t`");
            }

            sb.append(this.paramList.get(this.paramList.size() - 1));
            return sb.toString();
        }

        return "";
    }

    /**
     * Returns the field itself, so changes a caller makes show up in this task and in what gets
     * serialized.
     */
    public List<String> getUrls() {
        return urls;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the Parcel constructor exactly; the map goes out as its size
     * followed by key and list pairs.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.taskId);
        dest.writeString(this.title);
        dest.writeString(this.iconUrl);
        dest.writeString(this.mimeType);
        dest.writeString(this.tmpOutputFilePath);
        dest.writeString(this.finalOutputFilePath);
        dest.writeInt(this.state);
        dest.writeInt(this.priority);
        dest.writeLong(this.downloadedBytes);
        dest.writeLong(this.fileLength);
        dest.writeLong(this.customFlags);
        dest.writeString(this.extendedData);
        dest.writeLong(this.createTime);
        dest.writeStringList(this.urls);
        dest.writeStringList(this.paramList);
        dest.writeInt(this.paramMap.size());

        for (Map.Entry<String, List<String>> entry : this.paramMap.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeStringList(entry.getValue());
        }
    }

    /**
     * A null argument is ignored and the old list kept; otherwise the caller's list is stored
     * as-is, so a later parseUrls clears that same list.
     */
    public void setUrls(List<String> urls) {
        if (urls != null) {
            this.urls = urls;
        }
    }

    /**
     * DownloadTaskDatabase.updateTask writes task_params only when this is non-null, that is when
     * either container has entries.
     */
    public Object getParams() {
        if (this.paramMap != null && !this.paramMap.isEmpty()) {
            return this.paramMap;
        } else if (this.paramList != null && !this.paramList.isEmpty()) {
            return this.paramList;
        } else {
            return null;
        }
    }

    /**
     * Reads in exactly the order writeToParcel wrote; createStringArrayList rebuilds urls and
     * paramList as ArrayLists.
     */
    protected DownloadTask(Parcel in) {
        this.taskId = in.readString();
        this.title = in.readString();
        this.iconUrl = in.readString();
        this.mimeType = in.readString();
        this.tmpOutputFilePath = in.readString();
        this.finalOutputFilePath = in.readString();
        this.state = in.readInt();
        this.priority = in.readInt();
        this.downloadedBytes = in.readLong();
        this.fileLength = in.readLong();
        this.customFlags = in.readLong();
        this.extendedData = in.readString();
        this.createTime = in.readLong();
        this.urls = in.createStringArrayList();
        this.paramList = in.createStringArrayList();

        // The map size was written first, so it also sizes the new HashMap.
        int size = in.readInt();
        this.paramMap = new HashMap<>(size);

        for (int i = 0; i < size; i++) {
            String key = in.readString();
            ArrayList<String> values = in.createStringArrayList();
            this.paramMap.put(key, values);
        }
    }

    /**
     * Clears both containers first, so null or empty input leaves the task without params. Map
     * entries that do not split into exactly two parts are logged and skipped instead of aborting
     * the rest.
     */
    void parseParams(String mapString) {
        paramList.clear();
        paramMap.clear();

        if (mapString != null && !mapString.isEmpty()) {
            if (mapString.contains("")) {

                String[] entries = mapString.split("`\n`");

                for (String entry : entries) {

                    String[] keyValue = entry.split("");

                    if (keyValue.length != 2) {
                        Logger.warn("mapString does not contain valid separator");
                    } else {
                        // Arrays.asList returns a fixed-size list, so adding to a parsed value
                        // list later throws UnsupportedOperationException.
                        paramMap.put(keyValue[0], Arrays.asList(keyValue[1].split("`\t`")));
                    }
                }

            } else {
                // Values are copied into the existing paramList, so it keeps whatever list type it
                // already had.
                paramList.addAll(Arrays.asList(mapString.split("`\t`")));
            }
        }
    }

    /**
     * Null is ignored; otherwise the given list is stored by reference and parseParams will clear
     * it.
     */
    public void setParamList(List<String> paramList) {
        if (paramList != null) {
            this.paramList = paramList;
        }
    }

    /**
     * Same rule as setParamList: null keeps the current map, anything else is stored by reference.
     */
    public void setParamMap(Map<String, List<String>> paramMap) {
        if (paramMap != null) {
            this.paramMap = paramMap;
        }
    }

    public static final Creator<DownloadTask> CREATOR = new DownloadTaskCreator();

}
