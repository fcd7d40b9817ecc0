package cn.uc.android.library.easydownload;

/**
 * Callback for task events. Every argument, including the event parameter and tracking data, is
 * passed as a string.
 */
public interface TaskEventListener extends DownloadApi{

    /**
     * 任务事件
     * @param taskId 任务id
     * @param eventName 事件名
     * @param eventParam 事件参数
     * @param trackInfo  统计参数
     */
    void onTaskEvent(String taskId, String eventName, String eventParam, String trackInfo);
}
