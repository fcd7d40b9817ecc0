package cn.uc.android.library.easydownload;

import cn.uc.android.library.easydownload.model.DownloadTask;

import java.util.List;

/**
 * Contract for download tasks keyed by task id. The two addTask overloads differ only in taking a
 * single URL or a list of URLs.
 */
public interface DownloadManager extends DownloadApi {
    /**
     * 添加下载任务
     * @param taskId 任务Id
     * @param url 下载URL
     * @param tmpOutputFilePath 缓冲文件的完整路径
     * @param finalOutputFilePath 最终输出文件路径
     * @param taskParams 下载参数
     * @param maxThreads 最大下载线程数
     * @param overwrite 是否覆盖已有的下载文件
     * @param priority 下载优先级
     * @param title 标题
     * @param icon 图标
     * @param customFlags 自定义标记
     * @param extraData 额外数据
     */
    void addTask(String taskId
            , String url
            , String tmpOutputFilePath
            , String finalOutputFilePath
            , Object taskParams
            , int maxThreads
            , boolean overwrite
            , int priority
            , String title
            , String icon
            , int customFlags
            , String extraData);

    /**
     * 添加下载任务
     * @param taskId 任务Id
     * @param urls 多URL支持
     * @param tmpOutputFilePath 缓冲文件的完整路径
     * @param finalOutputFilePath 最终输出文件路径
     * @param taskParams 下载参数
     * @param maxThreads 最大下载线程数
     * @param overwrite 是否覆盖已有的下载文件
     * @param priority 下载优先级
     * @param title 标题
     * @param icon 图标
     * @param customFlags 自定义标记
     * @param extraData 额外数据
     */
    void addTask(String taskId
            , List<String> urls
            , String tmpOutputFilePath
            , String finalOutputFilePath
            , Object taskParams
            , int maxThreads
            , boolean overwrite
            , int priority
            , String title
            , String icon
            , int customFlags
            , String extraData);

    /**
     * 开始下载任务
     * @param taskId 任务id
     * @param maxThreads 最大下载线程数
     * @param overwrite 是否覆盖已有的下载文件
     */
    void startTask(String taskId, int maxThreads, boolean overwrite);

    /**
     * 停止下载任务
     * @param taskId 任务id
     */
    void stopTask(String taskId);


    /**
     * 移除下载任务
     * @param taskId 任务id
     */
    void removeTask(String taskId);


    /**
     * 设置最多并发下载数
     * @param maxConcurrent 最多并发数
     */
    void setMaxConcurrent(int maxConcurrent);


    /**
     * 从上次cache的状态恢复
     */
    void loadTasks();

    /**
     * When enabled, the manager broadcasts current stats after task changes.
     */
    void setReportEnabled(boolean enable);

    /**
     * 获取当前下载的简要数据
     * @return DownloadTask
     */
    DownloadTask getStats();

    /**
     * 设置只允许WIFI下载
     * @param wifiOnly 是否 WIFI-only
     */
    void setWifiOnly(boolean wifiOnly);


    /**
     * 移除所有下载任务
     */
    void removeAll();
}
