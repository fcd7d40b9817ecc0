/*
 * Carries a string key and a list of values across processes as a Parcelable. RemoteService wraps
 * return values in it, and RemoteManager routes callback results to subscribers by its key.
 */
package cn.uc.android.library.easyipc;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IpcArgs implements Parcelable {

    private String key;
    private final List<Object> args;

    public IpcArgs(String key, Object... args) {
        this.key = key;
        // A call with no extra arguments gets an empty list, and so does a null array. The
        // Arrays.asList view is fixed-size and cannot be added to.
        this.args = args != null ? Arrays.asList(args) : new ArrayList<>();
    }

    public List<Object> getArgs() {
        return args;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return "IPCArgs{" +
                "mKey='" + key + '\'' +
                ", mArgs=" + args +
                '}';
    }

    public IpcArgs() {
        this.args = new ArrayList<>();
    }

    protected IpcArgs(Parcel in) {
        this.key = in.readString();
        this.args = new ArrayList<>();
        // Elements are read with this class's loader, so Parcelable values such as nested IpcArgs
        // can be rebuilt.
        in.readList(this.args, IpcArgs.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor: key first, then the list.
        dest.writeString(this.key);
        dest.writeList(this.args);
    }

    public static final Creator<IpcArgs> CREATOR = new IpcArgsCreator();
}
