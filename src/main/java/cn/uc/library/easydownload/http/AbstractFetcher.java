/*
 * Holds the state shared by the HTTP fetchers: a required primary OkHttpClient, an optional
 * fallback client, a retry count and a cancel flag. Subclasses read these through the getters
 * inside their own request loops. Another thread can call cancelCall to set the flag and abort the
 * call in flight. totalLength and closeResponse work on whatever Response the subclass keeps.
 */
package cn.uc.library.easydownload.http;

import cn.uc.library.easydownload.DownloadTask;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * 下载相关的抽象类（可扩展{@link #closeResponse(Response)}用自定义的关闭内容）
 * */
public abstract class AbstractFetcher implements DownloadTask.FetchSource {
    /** 网络相关请求客户端 */
    private OkHttpClient client;
    /**
     * May be null; subclasses move to it only after an SSL failure, and only when it is set.
     */
    private OkHttpClient fallbackClient;
    /** 重试次数 */
    private int retries;
    /** 取消标识 */
    private boolean canceled;

    /**
     * 创建一个下载连接
     * @param fallbackClient 备用的可用的Client
     * @param defaultHttpClient 正常的可用的Client
     * @param retries 重试次数
     * */
    public AbstractFetcher(OkHttpClient defaultHttpClient, OkHttpClient fallbackClient, int retries){
        this.client = defaultHttpClient;
        this.fallbackClient = fallbackClient;
        this.retries = retries;

        // The check runs after the fields are assigned, so a null primary client fails
        // construction. A null fallback is allowed.
        if (client == null)
            throw new IllegalArgumentException("defaultHttpClient cannot be null");
    }

    /**
     * 关闭响应流
     * @param response 需要关闭的响应流
     * */
    protected void closeResponse(Response response){
        // Close failures are swallowed, so this is safe to call on any cleanup path, including
        // with null.
        if (response != null) {
            try {
                response.close();
            } catch (Exception ignore) {}
        }
    }

    /**
     * 获取当前流需要读取的流内容长度
     * */
    protected long totalLength(Response response){
        if(response == null) return 0;
        String contentRange = response.header("Content-Range", "");
        // A ranged reply such as "Content-Range: bytes 0-1/5000" yields 5000, the full resource
        // size. Without a slash it falls back to Content-Length, and -1 when that is absent too; a
        // null response gives 0.
        int slash = contentRange.indexOf("/");
        if (slash != -1) {
            return Long.parseLong(contentRange.substring(slash + 1));
        } else {
            return Long.parseLong(response.header("Content-Length", "-1"));
        }
    }

    /**
     * 获取网络客户端
     * */
    public OkHttpClient getClient(){
        return client;
    }

    /**
     * 获取重试次数
     * */
    protected int getRetries() {
        return retries;
    }

    /**
     * 获取备用的网络客户端
     * */
    public OkHttpClient getFallbackClient(){
        return fallbackClient;
    }

    /**
     * 获取是否已经取消
     * */
    protected boolean isCanceled() {
        return canceled;
    }

    /**
     * 取消网络请求
     * @param call 网络同步请求对象
     * */
    protected void cancelCall(Call call){
        // The flag is set even when call is null, for example between attempts, so a retry loop
        // that checks isCanceled still stops.
        canceled = true;
        if (call != null) {
            try {
                call.cancel();
            } catch (Exception ignore) {
            }
        }
    }
}
