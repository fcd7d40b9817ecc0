/*
 * Fallback Logger that Logs uses when no other logger is set: both exception methods print the
 * stack trace, and log builds event text from its parameters.
 */
package com.fensadex;

import app.crypto.XorDecoder;

final class DefaultLogger implements Logger {
    @Override
    public void logExceptionFor(Throwable error, String url) {
        error.printStackTrace();
    }

    @Override
    public void logException(Throwable error) {
        error.printStackTrace();
    }

    @Override
    public void log(String event, String... params) {
        // params are read as key/value pairs; the built message is not emitted
        StringBuilder builder = new StringBuilder();
        builder.append(XorDecoder.decode(new byte[0], "") + event);
        if (params != null) {
            // Steps by two, so params[index] is a key and params[index + 1] is its value, and each
            // pair is appended as key, separator, value.
            for (int index = 0; index < params.length; index += 2) {
                builder.append(" ");
                builder.append(params[index]);
                builder.append(XorDecoder.decode(new byte[0], ""));
                builder.append(params[index + 1]);
            }
        }
    }
}
