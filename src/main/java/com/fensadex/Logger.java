/*
 * Logging hook returned by Logs.getLogger for events and exceptions.
 */
package com.fensadex;

public interface Logger {
    public void logExceptionFor(Throwable error, String url);
    public void logException(Throwable error);
    public void log(String event, String... params);
}
