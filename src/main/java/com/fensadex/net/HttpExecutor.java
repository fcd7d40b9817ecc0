package com.fensadex.net;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

/**
 * Singleton that runs requests through the shared HTTP client built by
 * {@link TlsSocketFactory#createClient()}.
 */
public class HttpExecutor {

    private static HttpExecutor instance = new HttpExecutor();
    private OkHttpClient client;

    private HttpExecutor() {
        client = TlsSocketFactory.createClient();
    }

    public static HttpExecutor getInstance() {
        return instance;
    }

    public Response execute(Request request) throws IOException {
        return client.newCall(request).execute();
    }
}
