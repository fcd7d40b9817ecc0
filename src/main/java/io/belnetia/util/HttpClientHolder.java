package io.belnetia.util;

import java.util.concurrent.TimeUnit;

public class HttpClientHolder {
    private static d.I client;

    public static d.I getClient() {
        if (client == null) {
            synchronized (HttpClientHolder.class) {
                if (client == null) {
                    d.I.a_2 clientBuilder = new d.I.a_2();
                    clientBuilder.a(10L, TimeUnit.SECONDS);
                    clientBuilder.b(10L, TimeUnit.SECONDS);
                    clientBuilder.c(10L, TimeUnit.SECONDS);
                    client = clientBuilder.a();
                }
            }
        }
        return client;
    }
}
