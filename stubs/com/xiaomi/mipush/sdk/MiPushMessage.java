// Stands in for the Xiaomi push SDK's MiPushMessage (the SDK is not served here): a pass-through message's content.
package com.xiaomi.mipush.sdk;

public class MiPushMessage {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
