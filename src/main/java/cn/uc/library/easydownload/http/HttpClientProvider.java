package cn.uc.library.easydownload.http;

import d.I;

import java.util.concurrent.TimeUnit;

/**
 * Http客户端提供者（单例）
 * */
public final class HttpClientProvider {
    private static I client;

    public static I getClient() {
        // Built once and shared by every fetcher; the check inside the lock keeps racing first
        // callers from building two.
        if(client == null)
            synchronized (HttpClientProvider.class){
                if(client == null){
                    I.a_2 builder = new I.a_2();
                    builder.a(10, TimeUnit.SECONDS);
                    builder.b(10, TimeUnit.SECONDS);
                    builder.c(10, TimeUnit.SECONDS);

                    /** 初始化网络客户端 */
                    client = builder.a();
                }
            }
        return client;
    }
}
