/*
 * Single shared instance that keeps a static Context; getContext() returns null until register()
 * has stored one.
 */
package com.example.xcaller;

import android.content.Context;

/**
 * 来电识别入口：保存应用的Context
 */
public class CallerManager {

    private static final CallerManager INSTANCE = new CallerManager();
    private static Context context;

    public interface EventListener {
        void onEvent(String event, String... properties);
    }

    public static CallerManager getInstance() {
        return INSTANCE;
    }

    public static Context getContext() {
        return context;
    }

    public void register(Context context, EventListener listener) {
        // Stored in a static field, so it serves every caller and a later register() replaces it.
        CallerManager.context = context;
    }
}
