/*
 * Posts runnables to a handler bound to the main looper. Even when called on the main thread, the
 * action runs later, after the current message.
 */
package cn.uc.android.lib.easyfragment.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs actions later on the main thread.
 */
public class Scheduler {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    public static void runOnMain(Runnable runnable) {
        post(runnable);
    }
}
