package cn.uc.library.easydownload.http;

import cn.uc.library.easydownload.DownloadTask;
import cn.uc.library.easydownload.exception.DownloadException;
import cn.uc.library.easydownload.exception.TaskException;
import cn.uc.library.easydownload.speed.FileUtils;
import cn.uc.library.easydownload.speed.SleepRamp;

import cn.uc.android.library.easylog.Logger;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import lombok.SneakyThrows;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLException;

/**
 *  文件下载信息提取器：通过附加一个媒体类型校验，确定对应的下载话题是否是预期的.<br>
 *  根据相应的头部信息或者通过对URL的解析提取下载的文件信息函数
 *  <p>提供如下功能</p><br>
 *      1.通过URL获取下载的文件名.<br>
 *      2.获取URL所指向的内容长度.<br>
 *      3.获取下载的文件名.<br>
 * */
public class FileInfoFetcher extends AbstractFetcher implements DownloadTask.InfoFetcher {
    /** 正则表达式 */
    private final static Pattern FILENAME_PATTERN =
            Pattern.compile("filename\\s*=\\s*([\"']*)([^\u0001;]+)?\\1", Pattern.CASE_INSENSITIVE);

    /** 网络会话相关信息 */
    private Call call;
    private Response response;

    /** 允许的内容类型 */
    private List<String> allowedContentTypes = new ArrayList<String>();
    /** 需要下载的链接地址 */
    private URL url;

    /**
     * 构造一个文件信息提取器
     * @param defaultHttpClient 正常的网络请求客户端
     * @param fallbackClient 备用的网络请求客户端
     * @param retries 重试次数
     * */
    public FileInfoFetcher(OkHttpClient defaultHttpClient, OkHttpClient fallbackClient, int retries) {
        super(defaultHttpClient, fallbackClient, retries);
    }

    /**
     * 增加允许访问的类型
     * @param contentTypes 需要增加的内容类型
     * @return 当前对象
     * */
    public FileInfoFetcher addContentTypes(String[] contentTypes) {
        if(contentTypes != null && contentTypes.length > 0)
            allowedContentTypes.addAll(Arrays.asList(contentTypes));
        return this;
    }

    /**
     * 文件总长度：获取当前下载资源的总长度
     * */
    @Override
    public long getContentLength() {
        /** 获取总长度 */
        return totalLength(response);
    }

    /**
     * 获取建议的文件名
     * @return 建议的文件名，为null表示，未建议的文件名
     * */
    @Override
    public String getSuggestedName() {
        if(response == null) return null;
        /** 取出响应头 */
        String suggestedName = null;
        String contentDesc = response.header("Content-Disposition", null);
        if (contentDesc != null){
            Matcher m = FILENAME_PATTERN.matcher(contentDesc);
            if (m.find()) {
                String name = baseName(m.group(2));
                if (name != null && !name.isEmpty()) {
                    suggestedName = truncateName(name, 140);
                    Logger.info("found suggested filename [%s] for url: %s", suggestedName, response.request().url());
                    return suggestedName;
                }
            }
        }

        /** 最后，通过url过滤出合法的路径并返回 */
        suggestedName = fileNameFromUrl(response.request().url());
        if (suggestedName == null || suggestedName.isEmpty())
            suggestedName = truncateName(fileNameFromUrl(HttpUrl.parse(url.toString())), 140);

        suggestedName = suggestedName.isEmpty()?
                UUID.randomUUID().toString(): suggestedName;

        return suggestedName;
    }

    /**
     * 检查当前链接是否支持Range重新定位下载
     * @return true: 支持Range； false: 不支持
     * */
    @Override
    public boolean isRangeSupported() {
        /** 检查是否支持Range分段下载,需要判断首部头的  Accept-Ranges */
        return response != null && ("bytes".equals(response.header("Accept-Ranges", ""))
                || response.header("Content-Range", "").length() > 0);
    }

    /**
     * 获取文件类型
     * @return 当前可以获取的文件类型
     * */
    @Override
    public String getMimeType() {
        return response != null? response.header("Content-Type", ""): "";
    }

    @Override
    public void onCancel() {
        /** 关闭连接 */
        cancelCall(call);
    }

    @Override
    public void onClose() {
        /** 关闭会话 */
        closeResponse(response);
    }

    /**
     * 文件信息提取：通过解析URL获取文件相关的信息
     * @param url 需要获取信息的URL链接
     * @param headers 附加的URL头：2 * N的headers, text a, text b, ...
     * */
    @SneakyThrows
    @Override
    public void fetch(URL url, Object headers) {
        /** 处理额外的头部信息 */
        List heads = FileUtils.toList(headers, String.class);
        if(heads.size() % 2 != 0){
            Logger.warn("count of header names and values is not multiple of two, which will be ignored");
            heads = Collections.emptyList();
        }

        /** 封装一下URL */
        this.url = url;

        /** 附加一下请求头包 */
        Request.Builder request = new Request.Builder();
        request.url(url);
        request.header("Range", "bytes=0-1");
        request.get();
        for (int i = 0; i < heads.size(); i += 2) {
            request.addHeader((String)heads.get(i), (String)heads.get(i + 1));
        }

        /** 构建请求 */
        Request httpRequest = request.build();
        int retries = getRetries();
        SleepRamp ramp = new SleepRamp(100, 3000, retries);
        OkHttpClient client = getClient();
        boolean success = false;
        int code = 0;
        IOException exception = null;
        /** 根据重试次数，进行循环触发 */
        while (retries >= 0) {
            call = client.newCall(httpRequest);
            try {
                response = call.execute();
                code = response.code();

                if (code == 200|| code == 206) {
                    if(allowedContentTypes != null && !allowedContentTypes.isEmpty()){
                        String contentType = response.header("Content-Type");
                        if(!allowedContentTypes.contains(contentType))
                            throw new TaskException("unsupported Content-Type: " + contentType);
                    }
                    success = true;
                } else if (code == 416) {
                    //Range Not Satisfiable, remove range header and retry;
                    Request.Builder withoutRange = httpRequest.newBuilder();
                    withoutRange.removeHeader("Range");
                    httpRequest = withoutRange.build();
                } else if (code < 500)
                    throw new DownloadException("Failed for having received response code: " + code);
                exception = null;
            } catch (SSLException e) {
                exception = e;
                /** 切换到备用客户端 */
                OkHttpClient fallback = getFallbackClient();
                if (fallback != null)
                    client = fallback;
                response = null;
            } catch (IOException e) {
                exception = e;
                response = null;
            } finally {
                call = null;
            }
            if (success) break;

            retries -= 1;
            /** 关闭会话连接 */
            closeResponse(response);
            /** 检查是否已经取消 */
            if (isCanceled()) break;

            try {
                /** 休眠一段时间 */
                ramp.sleepAndStep();
            } catch (InterruptedException e) {
                /** 中断异常，终止重试 */
                break;
            }
        }

        /** 校验是否正常获取对应的内容 */
        if (!success) {
            /** 发现异常 */
            if (exception != null) throw exception;
            throw new DownloadException("Failed to fetch file info with response code: " + code);
        }
    }

    /**
     * 从URL中获取文件名
     * @param url 待分析的地址
     * */
    private String fileNameFromUrl(HttpUrl url) {
        /** 从路径中分析最后一段 */
        List<String> parts = url.pathSegments();
        if(!parts.isEmpty()){
            String filename = baseName(parts.get(parts.size() - 1));
            if(filename != null && !filename.isEmpty())
                return filename;
        }

        String name = "";
        /** 增加query */
        String query = url.encodedQuery();
        /** 拼上query */
        if (query != null) name = "_" + query;
        /** 拼上fragment */
        String fragment = url.encodedFragment();
        /** 拼上路径的后缀 */
        if (fragment != null) name += "_" + fragment;
        /** 返回结果 */
        return name;
    }

    /**
     * 取出文件名中最后一段（去掉目录部分）
     * @param filename 待处理的文件名
     * */
    private String baseName(String filename) {
        if (filename == null) return null;
        int sep = Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\'));
        String name = filename.substring(sep + 1).trim();
        return ".".equals(name) || "..".equals(name) ? "" : name;
    }

    /**
     * 截取较短的文件名
     * @param filename 需要截取的文件名
     * @param bytes 最大的长度
     * */
    private String truncateName(String filename, int bytes) {
        if (filename.getBytes().length > bytes) {
            float ratio = filename.getBytes().length / (float) filename.length();
            int dotIndex = filename.lastIndexOf('.');
            int cutIndex = dotIndex - (int) ((filename.getBytes().length - bytes) / ratio);
            if (cutIndex <= 0)
                cutIndex = (int) (bytes / ratio);
            if (dotIndex != -1 && cutIndex < dotIndex)
                filename = filename.substring(0, cutIndex) + filename.substring(dotIndex);
            else
                filename = filename.substring(0, cutIndex);
        }
        return filename;
    }

    @Override
    public URL getUrl() {
        /** 获取地址 */
        Response resp = this.response;
        return resp != null? resp.request().url().url(): null;
    }
}
