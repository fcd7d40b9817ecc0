/*
 * Opens the byte stream for a file, or for a byte range of it, over HTTP. fetch builds a GET with
 * an optional Range and extra headers, then tries up to retries+1 times, waiting on a SleepRamp
 * between attempts and switching to the fallback client after an SSL failure. It keeps the
 * successful Response and its body stream; read consumes that stream and onClose releases it.
 * onCancel may run from another thread to abort the pending call and end further attempts.
 */
package cn.uc.library.easydownload.http;

import cn.uc.library.easydownload.DownloadTask;
import cn.uc.library.easydownload.exception.ConfigException;
import cn.uc.library.easydownload.exception.DownloadException;
import cn.uc.library.easydownload.exception.UrlException;
import cn.uc.library.easydownload.speed.FileUtils;
import cn.uc.library.easydownload.speed.SleepRamp;

import cn.uc.android.library.easylog.Logger;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import lombok.SneakyThrows;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLException;

/**
 * 文件数据流获取器，主要提供相关服务<br>
 *      1.从网络上获取对应的文件输入流<br>
 *      2.返回数据流与资源流的总数目.<br>
 * */
public class ContentDownloader extends AbstractFetcher implements DownloadTask.ContentFetcher {
    /** 网络请求相关的会话 */
    private Call call;
    private Response response;
    /** 输入流 */
    private InputStream inputStream;
    /** 响应流的总数目 */
    private long contentLength;

    /**
     * 构造一个内容下载器
     * @param defaultHttpClient 正常的网络请求客户端
     * @param fallbackClient 备用的网络请求客户端
     * @param retries 重试次数
     * */
    public ContentDownloader(OkHttpClient defaultHttpClient, OkHttpClient fallbackClient, int retries){
        super(defaultHttpClient, fallbackClient, retries);
    }

    @SneakyThrows
    @Override
    public void fetch(URL url, boolean ranged, long from, long to, Object headers) {
        /** 处理额外的请求头信息 */
        List heads = FileUtils.toList(headers, String.class);
        // Headers arrive as a flat list of name, value, name, value. An odd count drops every
        // extra header instead of guessing the pairing.
        if(heads.size() % 2 != 0){
            Logger.warn("count of header names and values is not multiple of two, which will be ignored");
            heads = Collections.emptyList();
        }

        Request.Builder request = new Request.Builder();
        request.url(url);
        // When ranged, the Range header treats to as exclusive: from 0 and to 100 gives
        // bytes=0-99.
        request.get();
        /** 添加请求头信息 */
        if (ranged) request.header("Range", "bytes=" + from + "-" + (to - 1));
        for (int i = 0; i < heads.size(); i += 2)
            request.addHeader((String)heads.get(i), (String)heads.get(i + 1));

        /** 进行网络请求 */
        int retries = getRetries();
        SleepRamp ramp = new SleepRamp(100, 3000, retries);
        OkHttpClient client = getClient();
        boolean success = false;
        IOException exception = null;
        int code = 0;
        // retries counts extra attempts, so with 2 the loop runs at most 3 times.
        while (retries >= 0) {
            /** 查询数据 */
            call = client.newCall(request.build());
            try {
                response = call.execute();
                code = response.code();

                /** 判断是否存在 */
                if (code == 404) throw new ConfigException("fetching file content failed with response code: " + code);
                /** 判断是否支持Range */
                if (ranged && code != 206 && code < 500)
                    throw new UrlException("range download not supported, response code: " + code);

                // By this point a 404, or any code under 500 other than 206 on a ranged request,
                // has already thrown. 200 or 206 succeeds. Any other code throws on a ranged
                // request, but on a plain request it falls through to another attempt.
                if (code == 206 || code == 200) {
                    contentLength = Long.parseLong(response.header("Content-Length", "-1"));
                    this.inputStream = response.body().byteStream();
                    success = true;
                } else if (ranged)
                    throw new DownloadException("Failed for having received response code: " + code);

            } catch (SSLException e) {
                exception = e;
                /** 切换到备用客户端 */
                OkHttpClient fallback = getFallbackClient();
                // The switch lasts for all later attempts. Without a fallback, the same client is
                // retried.
                if (fallback != null)
                    client = fallback;
                response = null;
            } catch (IOException e) {
                exception = e;
                response = null;
            } finally {
                // Cleared once execute returns, so onCancel only aborts a call that is still in
                // progress.
                call = null;
            }
            if (success) break;

            retries -= 1;
            // Releases an unsuccessful response before the next attempt. Its connection would
            // otherwise stay held.
            closeResponse(response);
            if (isCanceled()) break;
            try {
                ramp.sleepAndStep();
            } catch (InterruptedException e1) {
                /** 中断异常，终止重试 */
                break;
            }
        }

        //校验是否获取成功
        if (!success) {
            // The last caught IOException is reported in preference to the last response code.
            if (exception != null) throw exception;
            throw new DownloadException("Failed to fetch file content with response code: " + code);
        }
    }

    @Override
    public long getContentLength() {
        // Reads the stored response rather than contentLength. A ranged fetch therefore reports
        // the full size from Content-Range, not the length of the slice.
        return totalLength(response);
    }

    @Override
    public void onCancel() {
        cancelCall(call);
    }

    @Override
    public void onClose() {
        /** 关闭会话 */
        closeResponse(response);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        // Requires a successful fetch first; inputStream is only set on a 200 or 206.
        return inputStream.read(buffer, offset, length);
    }

    @Override
    public URL getUrl() {
        /** 获取地址 */
        Response resp = this.response;
        return resp != null? resp.request().url().url(): null;
    }
}
