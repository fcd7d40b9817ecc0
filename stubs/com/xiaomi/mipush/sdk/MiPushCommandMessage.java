// Stands in for the Xiaomi push SDK's MiPushCommandMessage (the SDK is not served here): a command's name and result code.
package com.xiaomi.mipush.sdk;

public class MiPushCommandMessage {
    private String command;
    private long resultCode;

    public String getCommand() {
        return command;
    }

    public long getResultCode() {
        return resultCode;
    }
}
