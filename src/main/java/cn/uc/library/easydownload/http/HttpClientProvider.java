/*
 * Lazily builds one OkHttpClient with 10-second connect, read and write timeouts, and returns that
 * same instance to every caller.
 */
package cn.uc.library.easydownload.http;

import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

/**
 * Http客户端提供者（单例）
 * */
public final class HttpClientProvider {
    private static OkHttpClient client;

    /**
     * The outer check skips the lock once the client exists. The inner check keeps two threads
     * that both saw null from each building a client.
     */
    public static OkHttpClient getClient() {
        if(client == null)
            synchronized (HttpClientProvider.class){
                if(client == null){
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    builder.connectTimeout(10, TimeUnit.SECONDS);
                    builder.readTimeout(10, TimeUnit.SECONDS);
                    builder.writeTimeout(10, TimeUnit.SECONDS);

                    /** 初始化网络客户端 */
                    client = builder.build();
                }
            }
        return client;
    }
}
