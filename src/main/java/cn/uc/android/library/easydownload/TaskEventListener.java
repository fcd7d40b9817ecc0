package cn.uc.android.library.easydownload;

/**
 * Starts a download of one url to the given paths.
 */
public interface TaskEventListener extends DownloadApi{

    /**
     * 任务事件
     * @param taskId 任务id
     * @param url 下载URL
     * @param tmpPath 临时文件路径
     * @param finalPath 最终文件路径
     */
    void onTaskEvent(String taskId, String url, String tmpPath, String finalPath);
}
