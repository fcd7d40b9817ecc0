// Stands in for Crashlytics (not served): keeps the reported logs and exceptions in memory instead of sending them.
package com.crashlytics.android;

import java.util.ArrayList;
import java.util.List;

public class Crashlytics {
    /** What was reported so far, in order: the log lines and the exceptions. */
    public static final List<String> logs = new ArrayList<>();
    public static final List<Throwable> exceptions = new ArrayList<>();

    public static synchronized void log(String message) {
        logs.add(message);
    }

    public static synchronized void logException(Throwable throwable) {
        exceptions.add(throwable);
    }
}
