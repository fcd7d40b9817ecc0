/*
 * Creates fetchers for a download task. Each create call builds a new fetcher on the shared client
 * from HttpClientProvider, with no fallback client and the configured retry count. Info fetchers
 * also receive the content types they must accept.
 */
package cn.uc.library.easydownload.http;

import cn.uc.library.easydownload.DownloadTask;

/**
 * 下载任务工厂：下载任务的创建工厂，主要用于给下载任务提供FetchSource.<br>
 *      FetchSource：数据源头，可用于下载相关的信息提供，或返回数据流用于下载.<br>
 * */
public class DownloadTaskFactory implements DownloadTask.FetcherFactory {
    /** 重试次数 */
    private int retryCount;
    /** 用于检测的媒体类型 */
    private String[] contentTypes;
    /**
     * 构造一个下载任务的工厂
     * @param retryCount 重试次数
     * @param contentTypes 用于检测的资源类型
     * */
    public DownloadTaskFactory(int retryCount, String[] contentTypes){
        this.retryCount = retryCount;
        this.contentTypes = contentTypes;
    }

    @Override
    public int getPoolSize() {
        return retryCount;
    }

    @Override
    public DownloadTask.InfoFetcher createInfoFetcher() {
        FileInfoFetcher fetcher = new FileInfoFetcher(HttpClientProvider.getClient(), null, retryCount);
        // A null or empty array leaves the allowed list empty, so any Content-Type is accepted.
        fetcher.addContentTypes(contentTypes);
        return fetcher;
    }

    @Override
    public DownloadTask.ContentFetcher createContentFetcher() {
        return new ContentDownloader(HttpClientProvider.getClient(), null, retryCount);
    }

}
