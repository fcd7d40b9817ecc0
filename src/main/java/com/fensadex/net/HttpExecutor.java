package com.fensadex.net;

import d.I;
import d.L;
import d.P;

import java.io.IOException;

/**
 * Singleton that runs requests through the shared HTTP client built by
 * {@link TlsSocketFactory#createClient()}.
 */
public class HttpExecutor {

    private static HttpExecutor instance = new HttpExecutor();
    private I client;

    private HttpExecutor() {
        client = TlsSocketFactory.createClient();
    }

    public static HttpExecutor getInstance() {
        return instance;
    }

    public P execute(L request) throws IOException {
        return client.a(request).execute();
    }
}
