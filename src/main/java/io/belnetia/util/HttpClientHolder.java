/*
 * Lazily creates one shared OkHttpClient with 10-second connect, read and write timeouts, and
 * returns it on every later call.
 */
package io.belnetia.util;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HttpClientHolder {
    private static OkHttpClient client;

    public static OkHttpClient getClient() {
        if (client == null) {
            synchronized (HttpClientHolder.class) {
                // The check is repeated after taking the class lock, so a caller that waited for
                // the lock reuses the client built just before.
                if (client == null) {
                    OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                    clientBuilder.connectTimeout(10L, TimeUnit.SECONDS);
                    clientBuilder.readTimeout(10L, TimeUnit.SECONDS);
                    clientBuilder.writeTimeout(10L, TimeUnit.SECONDS);
                    client = clientBuilder.build();
                }
            }
        }
        return client;
    }
}
