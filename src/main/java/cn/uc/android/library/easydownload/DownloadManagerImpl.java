/*
 * Manages download tasks as database rows mirrored in memory and drives an EasyDownloader to fetch
 * them. Tasks are loaded lazily into a map by id and a queue; add, start and remove run that load
 * first, then hand the work to the downloader. The downloader calls back through the TaskQueue
 * listener methods, and each callback updates the task in memory and writes a partial task holding
 * only the changed fields. State is set to 0 for new, cancelled and failed tasks, 1 on add, 2 on
 * start and 3 on completion. Changes are announced through LocalMessageDispatcher under string
 * keys.
 */
package cn.uc.android.library.easydownload;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import cn.uc.android.library.easydownload.storage.AppPreferences;
import cn.uc.android.library.easydownload.storage.DownloadTask;
import cn.uc.android.library.easydownload.storage.DownloadTaskDatabase;
import cn.uc.android.library.easyipc.LocalMessageDispatcher;
import cn.uc.android.library.easylog.Logger;
import cn.uc.library.easydownload.TaskQueue;
import cn.uc.library.easydownload.speed.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadManagerImpl implements DownloadManager, TaskQueue.DownloadListener {

    private Context context;

    /**
     * Keyed by taskId and holding the same objects as queue, so a change made through either is
     * seen through both.
     */
    private final Map<String, DownloadTask> tasksById = new ConcurrentHashMap<>();

    /**
     * Null until loadTasksFromDb runs; volatile so the double-checked load publishes a list that
     * is already built. New tasks go to the front.
     */
    private volatile LinkedList<DownloadTask> queue;

    private final DownloadTaskDatabase taskDb;

    private final EasyDownloader downloader;
    public DownloadManagerImpl(Context context, EasyDownloader downloader) {
        this.context = context;
        taskDb = new DownloadTaskDatabase(context);
        this.downloader = downloader;
        // Registers this manager for downloader events, so state callbacks arrive from
        // construction on.
        downloader.addListener(this);
    }

    /**
     * Off by default; when set, changes and removals also dispatch d_pmgr_st with the result of
     * getStats.
     */
    private boolean reportEnabled;

    @Override
    public cn.uc.android.library.easydownload.model.DownloadTask getStats() {
        // Counts tasks in state 3 and puts that count into a status object from the downloader.
        // Example: 5 queued tasks with 2 completed give completed 2 and total 5. Before the first
        // load the queue is null, so completed stays 0 and total keeps the downloader's value.
        int finishedCount = 0;
        // 状态 3 为已完成
        if (queue != null)
            for (DownloadTask download : queue)
                finishedCount += download.state == 3 ? 1 : 0;
        cn.uc.android.library.easydownload.model.DownloadTask stats = downloader.getStatus();
        stats.completed = finishedCount;
        if (queue != null) {
            stats.total = queue.size();
        }
        return stats;
    }

    @Override
    public void removeTask(String taskId) {
        // Cancels any running download before records and files are removed; the load makes sure a
        // task stored only in the database is found in the map.
        stopTask(taskId);
        loadTasksFromDb(false);

        DownloadTask download = tasksById.remove(taskId);
        if (download != null && queue != null)
            queue.remove(download);

        // Files are deleted only when the database reports a deleted row; the resume config sits
        // beside the temp file when a temp path is set, and beside the final file otherwise.
        long result = taskDb.deleteTask(taskId);
        if (result > 0) {
            if (download.tmpOutputFilePath != null && download.tmpOutputFilePath.length() > 0) {
                //删除断点续传配置文件
                FileUtils.deleteFile(download.tmpOutputFilePath + ".downloadcfg");
                //删除临时文件路径中下载到一半的文件
                FileUtils.deleteFile(download.tmpOutputFilePath);
            } else {
                //删除断点续传配置文件
                FileUtils.deleteFile(download.finalOutputFilePath + ".downloadcfg");
            }
            //删除已经下载完成的文件
            FileUtils.deleteFile(download.finalOutputFilePath);
        }
        // The delete message is sent even when no task with this id was found.
        LocalMessageDispatcher.getInstance().dispatch("d_t_del", taskId);

        if (reportEnabled) {
            LocalMessageDispatcher.getInstance().dispatch("d_pmgr_st", getStats());
        }
    }

    public void pauseAll() {
        // Only stops downloads; no task or database row is changed here.
        downloader.stopAll();
    }

    public void restoreTasks() {
        final String USE_DB = "use_db";
        // Restores nothing until some earlier load has set use_db.
        if (!AppPreferences.getBoolean(context, USE_DB)) {
            return;
        }

        boolean dispatchMsg = false;
        loadTasksFromDb(dispatchMsg);

        if (queue == null)
            return;
        List<DownloadTask> suspendableTasks = new ArrayList<>();
        // Walks from the back, the oldest end since new tasks go to the front, and picks tasks
        // left in state 1 or 2.
        for (Iterator<DownloadTask> iter = queue.descendingIterator(); iter.hasNext();) {
            DownloadTask task = iter.next();
            if (task.state == 1 || task.state == 2) {
                suspendableTasks.add(task);
            }
        }
        if (suspendableTasks.isEmpty()) {
            return;
        }

        ConnectivityManager conn = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        if (conn != null) {
            NetworkInfo netInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (netInfo != null && netInfo.isConnected()) {//WIFI已经连接
                //按优先级启动下载
                Collections.sort(suspendableTasks, new Comparator<DownloadTask>() {
                    // Orders by priority, highest first; Collections.sort is stable, so equal
                    // priorities keep the oldest-first order of the reverse walk. Example:
                    // priorities 1, 5, 5 start in the order 5, 5, 1.
                    @Override
                    public int compare(DownloadTask lhs, DownloadTask rhs) {
                        int result = 0;
                        if (lhs.priority > rhs.priority)
                            result = -1;
                        else if (lhs.priority < rhs.priority)
                            result = 1;
                        return result;
                    }
                });
                for (DownloadTask task : suspendableTasks) {
                    // Resumes with 3 threads and no overwrite; clearing the list afterwards keeps
                    // the reset below away from tasks that were started.
                    startTask(task.taskId, 3, false);
                }
                suspendableTasks.clear();
            }
        }
        // Without Wi-Fi, the picked tasks go back to state 0 in memory and the active rows are
        // reset in the database.
        if (!suspendableTasks.isEmpty()) {
            for (DownloadTask task : suspendableTasks) {
                task.state = 0;
            }
            taskDb.resetActiveTasks();
        }
    }

    @Override
    public void addTask(String taskId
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
            , String extraData) {
        // An empty url stops the call here; the list overload only checks for an empty list.
        if (TextUtils.isEmpty(url)) {
            Logger.warn("url is null, will not start DownloadTask");
            return;
        }
        addTask(taskId, Collections.singletonList(url), tmpOutputFilePath, finalOutputFilePath,
                taskParams, maxThreads, overwrite, priority, title, icon, customFlags, extraData);
    }

    @Override
    public void addTask(final String taskId, List<String> urls
            , final String tmpOutputFilePath
            , final String finalOutputFilePath
            , final Object taskParams
            , int maxThreads
            , boolean overwrite
            , int priority
            , String title
            , String icon
            , int customFlags
            , String extraData) {
        if (TextUtils.isEmpty(taskId)) {
            Logger.warn("taskId is null, will not start DownloadTask");
            return;
        }
        // urls must not be null; an empty list is refused.
        if (urls.isEmpty()) {
            Logger.warn("url is null, will not start DownloadTask");
            return;
        }

        // A running task is left alone, even when new urls or params are passed.
        if (downloader.isRunning(taskId))
            return;

        // Loading first makes queue non-null for addFirst below and lets a stored task be found by
        // id.
        loadTasksFromDb(false);
        DownloadTask dt = tasksById.get(taskId);
        if (dt == null) {
            dt = new DownloadTask();
            dt.setUrls(urls);
            dt.taskId = taskId;
            dt.tmpOutputFilePath = tmpOutputFilePath;
            dt.finalOutputFilePath = finalOutputFilePath;
            dt.priority = priority;
            dt.title = title;
            dt.iconUrl = icon;
            dt.customFlags = customFlags;
            dt.extendedData = extraData;
            dt.state = 0;

            applyTaskParams(dt, taskParams);

            // On this path a task enters memory only after the database insert succeeds, so a
            // refused insert leaves no trace in map or queue.
            if (!taskDb.insertTask(dt)) {
                Logger.warn("failed to insert download task into database");
                return;
            }

            tasksById.put(taskId, dt);
            queue.addFirst(dt);
            // d_t_create is sent only for a task made here, not for one found in the database.
            LocalMessageDispatcher.getInstance().dispatch("d_t_create", dt);

        } else {

            // 如果此URL已下载完成，直接发送完成消息，不再下载
            if (dt.state == 3) {
                downloader.onCompleted(taskId, null, dt.downloadedBytes, dt.fileLength, new File(dt.finalOutputFilePath));
                Logger.info("DownloadTask already completed");
                return;
            }

            // 更新已有任务的 URL 和参数
            if (!urls.isEmpty() || taskParams != null) {
                dt.setUrls(urls);
                applyTaskParams(dt, taskParams);
                // A separate task carrying only id, urls and params is written, the same
                // partial-update pattern the callbacks use.
                DownloadTask download = new DownloadTask();
                download.taskId = taskId;
                download.setUrls(urls);
                applyTaskParams(download, taskParams);
                taskDb.updateTask(download);
            }
        }

        // New and existing tasks both end here, started with the caller's paths, params and
        // priority rather than the stored ones.
        downloader.startInternal(taskId, urls, tmpOutputFilePath, finalOutputFilePath, taskParams, maxThreads, overwrite, true, priority);
    }

    @Override
    public void setWifiOnly(boolean wifiOnly) {
        downloader.setProfileWriteSpeedEnabled(wifiOnly);
    }

    @Override
    public void stopTask(String taskId) {
        downloader.cancel(taskId);
    }

    @Override
    public void removeAll() {
        pauseAll();
        tasksById.clear();
        if (queue != null) {
            queue.clear();
        }
        taskDb.deleteAllTasks();
        LocalMessageDispatcher.getInstance().dispatch("d_all_del", null);

        if (reportEnabled) {
            LocalMessageDispatcher.getInstance().dispatch("d_pmgr_st", getStats());
        }
    }

    /**
     * Double-checked lazy load. The first caller reads every task from the database and sets
     * "use_db". The map is filled before queue is set, so a caller that sees the queue also finds
     * every task by id. When report is true, the queue is broadcast on every call, not only the
     * first.
     */
    private void loadTasksFromDb(boolean report) {
        if (queue == null) {
            synchronized (DownloadManagerImpl.this) {
                if (queue == null) {
                    LinkedList<DownloadTask> all = new LinkedList<>(taskDb.getAllTasks());
                    // initialize HashMap
                    for (DownloadTask download : all) {
                        tasksById.put(download.taskId, download);
                    }
                    queue = all;
                    AppPreferences.putBoolean(context, "use_db", true);
                }
            }
        }

        if (report) {
            LocalMessageDispatcher.getInstance().dispatch("d_all_load", queue);
        }
    }

    private static void applyTaskParams(DownloadTask dt, Object taskParams) {
        // A Map of String to List is stored as a param map; any other value goes through
        // FileUtils.toList as a list of strings.
        if (FileUtils.isMapOf(taskParams, String.class, List.class)) {
            try {
                dt.setParamMap((Map<String, List<String>>) taskParams);
            } catch (ClassCastException e) {
                throw new IllegalArgumentException("taskParams must be type of either List<String> or Map<String, List<String>>");
            }
        } else {
            dt.setParamList(FileUtils.toList(taskParams, String.class));
        }
    }

    @Override
    public void startTask(String taskId, int maxThreads, boolean overwrite) {
        if (TextUtils.isEmpty(taskId)) {
            Logger.warn("taskId is null, will not start DownloadTask");
            return;
        }

        if (downloader.isRunning(taskId))
            return;
        loadTasksFromDb(false);
        DownloadTask dt = tasksById.get(taskId);
        // An unknown id does nothing; startTask never creates a task.
        if (dt == null) {
            return;
        }

        // 如果此URL已下载完成，直接发送完成消息，不再下载
        if (dt.state == 3) {
            downloader.onCompleted(taskId, null, dt.downloadedBytes, dt.fileLength, new File(dt.finalOutputFilePath));
            Logger.info("DownloadTask already completed");
            return;
        }

        // Unlike addTask, everything but the thread count and overwrite flag comes from the stored
        // task.
        downloader.startInternal(taskId, dt.getUrls(), dt.tmpOutputFilePath, dt.finalOutputFilePath
                , dt.getParams(), maxThreads, overwrite, true, dt.priority);
    }

    @Override
    public void setMaxConcurrent(int maxConcurrent) {
        downloader.setReportProgressIntervalMsec(maxConcurrent);
    }

    @Override
    public void loadTasks() {
        loadTasksFromDb(true);
    }

    @Override
    public void setReportEnabled(boolean enabled) {
        reportEnabled = enabled;
    }

    @Override
    public void onStart(String taskId, Object taskParams, String mimeType, long fileLength) {
        // A start puts the task in state 2 and records the mime type and file length.
        markStarted(taskId, mimeType, fileLength);
    }

    @Override
    public void onProgress(String taskId, Object taskParams, long currentPosition, long totalLength, long bytesGotLastSecond) {
        updateDownloadedBytes(taskId, currentPosition);
    }

    @Override
    public void onCompleted(String taskId, Object taskParams, long currentPosition, long totalLength, File destination) {
        updateDownloadedBytes(taskId, currentPosition);
        // Completion sets state 3 and stores the destination as the final output path.
        updateStatus(taskId, 3, destination.getAbsolutePath());
        if (reportEnabled) {
            LocalMessageDispatcher.getInstance().dispatch("d_pmgr_st", getStats());
        }
    }

    @Override
    public void onCancelled(String taskId, Object taskParams, File destination) {
        // Cancellation and failure both reset the state to 0.
        updateStatus(taskId, 0, null);
        if (reportEnabled) {
            LocalMessageDispatcher.getInstance().dispatch("d_pmgr_st", getStats());
        }
    }

    /**
     * 下载失败
     */
    @Override
    public void onFailed(String taskId, Object taskParams, Throwable e) {
        updateStatus(taskId, 0, null);
        if (reportEnabled) {
            LocalMessageDispatcher.getInstance().dispatch("d_pmgr_st", getStats());
        }
    }

    @Override
    public void onAdded(String taskId) {
        updateStatus(taskId, 1, null);
        if (reportEnabled) {
            LocalMessageDispatcher.getInstance().dispatch("d_pmgr_st", getStats());
        }
    }

    private void markStarted(String taskId, String mimeType, long fileLength) {
        DownloadTask dt = tasksById.get(taskId);
        if (dt != null) {
            dt.mimeType = mimeType;
            dt.fileLength = fileLength;
            dt.state = 2;
        }

        // Writes a partial task carrying only id, mime type, length and state; the row update runs
        // even when the task is not in memory.
        DownloadTask download = new DownloadTask();
        download.taskId = taskId;
        download.mimeType = mimeType;
        download.fileLength = fileLength;
        download.state = 2;
        taskDb.updateTask(download);
    }

    private void updateDownloadedBytes(String taskId, long pos) {
        DownloadTask dt = tasksById.get(taskId);
        if (dt != null) {
            dt.downloadedBytes = pos;
        }

        // Runs for every progress callback, so each progress event makes a database write.
        DownloadTask download = new DownloadTask();
        download.taskId = taskId;
        download.downloadedBytes = pos;
        taskDb.updateTask(download);
    }

    private void updateStatus(String taskId, int state, String filePath) {
        DownloadTask dt = tasksById.get(taskId);
        if (dt != null) {
            dt.state = state;
            // A null path keeps the stored final path; of the callbacks, only completion passes
            // one.
            if (filePath != null) {
                dt.finalOutputFilePath = filePath;
            }
        }

        DownloadTask download = new DownloadTask();
        download.taskId = taskId;
        download.state = state;
        if (filePath != null) {
            download.finalOutputFilePath = filePath;
        }
        taskDb.updateTask(download);
    }
}
