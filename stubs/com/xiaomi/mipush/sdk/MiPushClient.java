// Stands in for the Xiaomi push SDK's MiPushClient (no push server here): registration, topics and aliases go nowhere, so no command result ever comes back.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static void registerPush(Context context, String appId, String appKey) {
    }

    public static void subscribe(Context context, String topic, String category) {
    }

    public static void setAlias(Context context, String alias, String category) {
    }
}
