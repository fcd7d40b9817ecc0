/*
 * Describes one remote call: the interface's binary class name, the method name and the argument
 * values, sent as a Parcelable. RemoteManager builds it from a dynamic proxy invocation.
 * RemoteService uses both names to find the implementation and the candidate methods, so
 * interfaceName must be in Class.getName form.
 */
package cn.uc.android.library.easyipc;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * IPC message info
 */
public class IpcMethod implements Parcelable {

    private String interfaceName;
    private String methodName;
    private final List<Object> args;

    IpcMethod(String type, String methodName, Object... args) {
        this.interfaceName = type;
        this.methodName = methodName;
        // A proxy invocation of a method with no parameters passes a null args array, which
        // becomes an empty list here.
        this.args = args != null ? Arrays.asList(args) : new ArrayList<>();
    }

    public List<Object> getArgs() {
        return args;
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public String getMethodName() {
        return methodName;
    }

    @Override
    public String toString() {
        return "IPCMethod {" +
                "mInterfaceName='" + interfaceName + '\'' +
                ", mMethodName='" + methodName + '\'' +
                ", mArgs=" + args +
                '}';
    }

    public IpcMethod() {
        this.args = new ArrayList<>();
    }

    protected IpcMethod(Parcel in) {
        this.interfaceName = in.readString();
        this.methodName = in.readString();
        this.args = new ArrayList<>();
        in.readList(this.args, IpcMethod.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor: interface name, method name, then the
        // list.
        dest.writeString(this.interfaceName);
        dest.writeString(this.methodName);
        dest.writeList(this.args);
    }

    public static final Creator<IpcMethod> CREATOR = new IpcMethodCreator();
}
