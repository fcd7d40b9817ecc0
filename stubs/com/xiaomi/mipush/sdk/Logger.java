// Stands in for the Xiaomi push SDK's Logger (the SDK is not served here): the stand-in SDK writes no logs, so the logger the app hands in is never called.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {
    public static void setLogger(Context context, LoggerInterface newLogger) {
    }
}
