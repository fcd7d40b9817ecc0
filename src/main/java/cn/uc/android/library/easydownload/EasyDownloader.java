/*
 * Sits between callers and a TaskQueue: it queues downloads, asking for external-storage write
 * permission before the first task goes in, and serves as the queue's own DownloadListener. Each
 * queue callback goes first to the registered listeners, in the order they were added, and is then
 * published as a parcelable event through LocalMessageDispatcher. When reportTask is true, the
 * add, complete, cancel and fail callbacks also publish a status snapshot from getStatus, which
 * combines the queue's counters with completedCount. onTaskEvent enters the same start path with
 * fixed defaults.
 */
package cn.uc.android.library.easydownload;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import cn.uc.android.library.easydownload.event.AddedToWaitingQueueEvent;
import cn.uc.android.library.easydownload.event.CancelEvent;
import cn.uc.android.library.easydownload.event.CompletedEvent;
import cn.uc.android.library.easydownload.event.ErrorEvent;
import cn.uc.android.library.easydownload.event.ProgressEvent;
import cn.uc.android.library.easydownload.event.StartEvent;
import cn.uc.android.library.easydownload.model.DownloadTask;
import cn.uc.android.library.easyipc.LocalMessageDispatcher;
import cn.uc.library.easydownload.TaskQueue;

import io.ixvomex.permission.PermissionHelper;

import java.io.File;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class EasyDownloader implements TaskEventListener, TaskQueue.DownloadListener {
    /**
     * Created in the constructor with this object as its listener; every start, cancel and count
     * call below goes through it.
     */
    private TaskQueue downloader;
    private List<TaskQueue.DownloadListener> listeners = new ArrayList<>();
    /**
     * Grows by one per onCompleted and never goes down, so it counts finished downloads over the
     * life of this instance, not only tasks still queued.
     */
    private AtomicInteger completedCount = new AtomicInteger();
    /**
     * Defaults to false; only when true do the add, complete, cancel and fail callbacks follow
     * their event with a status snapshot.
     */
    private boolean reportTask;

    private Context context;
    /**
     * Stays false until a permission callback gets past the denial check; while false, each start
     * call triggers a new permission request.
     */
    private boolean permissionGranted;

    public EasyDownloader(Context context, cn.uc.library.easydownload.DownloadTask.FetcherFactory fetcherFactory, int maxConcurrent) {
        this.context = context;
        downloader = new TaskQueue(maxConcurrent, fetcherFactory, null, this);
    }

    public void addListener(TaskQueue.DownloadListener listener) {
        this.listeners.add(listener);
    }

    /**
     * Arguments go in the order waiting, running, completed, total; the completed figure comes
     * from this class and the other three from the queue.
     */
    public DownloadTask getStatus() {
        return new DownloadTask(downloader.getWaitingCount(), downloader.getRunningCount(), completedCount.get(), downloader.getTaskCount());
    }

    /**
     * True exactly when the queue's containsTask reports the id.
     */
    public boolean isRunning(String taskId) {
        return downloader.containsTask(taskId);
    }

    @Override
    public void onTaskEvent(String taskId, String url, String tmpPath, String finalPath) {
        startWithOptions(taskId, url, tmpPath, finalPath, 3, false, true, 0);
    }

    /**
     * Wraps the one URL in an immutable single-element list and passes null params.
     */
    public void startWithOptions(String taskId, String url, String tmpPath, String finalPath, int maxThreads, boolean overwrite, boolean deleteTmpFileWhenError, int priority) {
        startInternal(taskId, Collections.singletonList(url), tmpPath, finalPath, null, maxThreads, overwrite, deleteTmpFileWhenError, priority);
    }

    /**
     * Without permission yet, the task is queued only from inside the permission callback, so it
     * is added later, or not at all if the user refuses.
     */
    public void startInternal(
            String taskId, List<String> urls, String tmpPath, String finalPath,
            Object params, int maxThreads, boolean overwrite, boolean deleteTmpFileWhenError, int priority) {
        if (!permissionGranted) {
            PermissionHelper.requestPermissions(context, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, (permissions, grantResults) -> {
                if (permissions != null && permissions.length > 0 && Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[0])) {
                    // Only this shape counts as a refusal: the first permission is write-storage
                    // and its first result is not PERMISSION_GRANTED. Example: permissions
                    // [WRITE_EXTERNAL_STORAGE] with results [PERMISSION_DENIED] shows the toast
                    // and drops the task; null or empty arrays fall through and count as granted.
                    if (grantResults != null && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        String msg = "READ/WRITE permissions on external storage are required for this app to work correctly";
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                        // Returning here leaves permissionGranted false, so the next start call
                        // asks again.
                        return;
                    }
                }

                // Set before queuing so later calls take the direct path below.
                permissionGranted = true;
                downloader.addTask(taskId, urls, tmpPath, finalPath,
                        params, maxThreads, overwrite, deleteTmpFileWhenError, priority, null);
            });
        } else {
            downloader.addTask(taskId, urls, tmpPath, finalPath,
                    params, maxThreads, overwrite, deleteTmpFileWhenError, priority, null);
        }
    }

    @Override
    public void onAdded(String taskId) {
        // Listeners run before the dispatcher, so an exception thrown by one skips the remaining
        // listeners and the dispatched event.
        for (TaskQueue.DownloadListener listener : listeners) {
            listener.onAdded(taskId);
        }

        LocalMessageDispatcher.getInstance().dispatch("d_add_q", new AddedToWaitingQueueEvent(taskId));
        if (reportTask) {
            LocalMessageDispatcher.getInstance().dispatch("", getStatus());
        }
    }

    public void cancel(String taskId) {
        downloader.cancelTask(taskId);
    }

    public void stopAll() {
        downloader.cancelAll();
    }

    /**
     * Writes a process-wide system property, not a field of this object, so the setting reaches
     * any code in the process that reads it.
     */
    public void setProfileWriteSpeedEnabled(boolean enabled) {
        System.setProperty("easydownload.profile_write_speed", Boolean.toString(enabled));
    }

    public void setReportProgressIntervalMsec(int interval) {
        System.setProperty("easydownload.report_progress_interval_msec", Integer.toString(interval));
    }

    @Override
    public void onStart(String taskId, Object params, String mimeType, long fileLength) {
        for (TaskQueue.DownloadListener listener : listeners) {
            listener.onStart(taskId, params, mimeType, fileLength);
        }

        LocalMessageDispatcher.getInstance().dispatch("", new StartEvent(taskId, mimeType, fileLength));
    }

    @Override
    public void onProgress(String taskId, Object params, long readLength, long contentLength, long speed) {
        for (TaskQueue.DownloadListener listener : listeners) {
            listener.onProgress(taskId, params, readLength, contentLength, speed);
        }

        LocalMessageDispatcher.getInstance().dispatch("",
                new ProgressEvent(taskId, readLength, contentLength, speed));
    }

    @Override
    public void onCompleted(String taskId, Object params, long downloaded, long fileLength, File file) {
        // Counted before the listeners run, so a listener that calls getStatus already sees this
        // task as completed.
        completedCount.incrementAndGet();
        for (TaskQueue.DownloadListener listener : listeners) {
            listener.onCompleted(taskId, params, downloaded, fileLength, file);
        }

        // file is dereferenced only here, after the listeners, so a null file throws once they
        // have already been told.
        LocalMessageDispatcher.getInstance().dispatch("",
                new CompletedEvent(taskId, downloaded, fileLength, file.getAbsolutePath()));
        if (reportTask) {
            LocalMessageDispatcher.getInstance().dispatch("", getStatus());
        }
    }

    @Override
    public void onCancelled(String taskId, Object params, File file) {
        for (TaskQueue.DownloadListener listener : listeners) {
            listener.onCancelled(taskId, params, file);
        }

        // As in onCompleted, file must be non-null or this line throws after the listeners ran.
        LocalMessageDispatcher.getInstance().dispatch("d_cancel",
                new CancelEvent(taskId, file.getAbsolutePath()));
        if (reportTask) {
            LocalMessageDispatcher.getInstance().dispatch("", getStatus());
        }
    }

    @Override
    public void onFailed(String taskId, Object params, Throwable error) {
        for (TaskQueue.DownloadListener listener : listeners) {
            listener.onFailed(taskId, params, error);
        }

        // 0 means no error or an unrecognised one. The specific java.net checks must stay ahead of
        // the package-prefix test, or a SocketTimeoutException (code 2) would come out as 4.
        // Example: an IOException whose message contains "No space left on device" is in java.io,
        // fails the prefix test and gets 5.
        int error_code = 0;
        if (error != null) {
            if (error instanceof UnknownHostException) {
                error_code = 1;
            } else if (error instanceof SocketTimeoutException) {
                error_code = 2;
            } else if (error instanceof ConnectException) {
                error_code = 3;
            } else if (error.getClass().getCanonicalName().startsWith("java.net.")) {
                // any other network-related exception
                error_code = 4;
            } else if (error.getMessage() != null && error.getMessage().contains("No space left")) {
                error_code = 5;
            }
        }

        // A null error sends an empty message together with code 0.
        LocalMessageDispatcher.getInstance().dispatch("d_err",
                new ErrorEvent(taskId, error_code, error != null ? error.getMessage() : ""));
        if (reportTask) {
            LocalMessageDispatcher.getInstance().dispatch("", getStatus());
        }
    }
}
