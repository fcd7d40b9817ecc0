/*
 * Starts video downloads from extracted video info and keeps an in-memory map of download tasks in
 * step with the download library's event stream. The constructor subscribes one listener per event
 * name, then asks the downloader to load stored tasks, which arrive through those listeners and
 * fill the map. download and downloadWithParams pick a format, build a task key and file path,
 * save the source page in the cache database, and hand the task to the downloader. Start,
 * progress, completion, cancel and error events then update the matching task and send analytics.
 * Errors whose message holds a certain marker trigger one background re-extraction from the saved
 * page before the failure is reported.
 */
package io.belnetia.analytics;

import android.content.Context;
import android.support.v4.util.ArraySet;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import app.crypto.XorDecoder;
import com.google.gson.Gson;

import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import cn.uc.android.lib.easyfragment.thread.Scheduler;
import cn.uc.android.library.easydownload.event.AddedToWaitingQueueEvent;
import cn.uc.android.library.easydownload.event.CancelEvent;
import cn.uc.android.library.easydownload.event.CompletedEvent;
import cn.uc.android.library.easydownload.event.ErrorEvent;
import cn.uc.android.library.easydownload.event.ProgressEvent;
import cn.uc.android.library.easydownload.event.StartEvent;
import cn.uc.android.library.easydownload.storage.DownloadTask;
import cn.uc.library.easydownload.speed.FileUtils;

import com.fensadex.Extractor;
import com.fensadex.ExtractorRegistry;
import com.fensadex.Logs;
import com.fensadex.VideoFormat;
import com.fensadex.VideoInfo;

import io.belnetia.util.StorageDirs;
import io.belnetia.util.TimeFormatter;
import io.belnetia.util.UrlFilter;
import io.belnetia.common.ui.CustomWebView;
import io.belnetia.db.CacheDatabase;
import io.belnetia.db.model.DownloadSource;
import io.belnetia.download.DownloadRegistry;
import io.belnetia.errors.ConfigException;
import io.belnetia.errors.StateException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class DownloadManager {
    /**
     * Analytics event names passed to logTask and logTaskDetail for each stage of a task's life.
     */
    private static final String addedEvent = XorDecoder.decode(new byte[]{}, "");
    private static final String queuedEvent = XorDecoder.decode(new byte[]{}, "");
    private static final String startedEvent = XorDecoder.decode(new byte[]{}, "");
    private static final String completedEvent = XorDecoder.decode(new byte[]{}, "");
    private static final String failedEvent = XorDecoder.decode(new byte[]{}, "");
    private static final String cancelledEvent = XorDecoder.decode(new byte[]{}, "");
    private static final String removedEvent = XorDecoder.decode(new byte[]{}, "");

    /**
     * Set by init and read by getInstance; getInstance returns null until init has run.
     */
    private static DownloadManager instance;

    public static void init(Context context) {
        instance = new DownloadManager(context);
    }

    public static DownloadManager getInstance() {
        return instance;
    }

    /**
     * Tasks keyed by taskId, filled and updated only by the event listeners; isTaskAdded searches
     * its keys.
     */
    private Map<String, DownloadTask> tasks = new HashMap<>();
    /**
     * Subscriptions returned by createListener, one per name in the constructor's list.
     */
    private List<Disposable> listeners = new ArrayList<>();
    private Context context;
    /**
     * Ids of tasks whose source is being re-extracted after an error; changed only on the main
     * thread through Scheduler.runOnMain, and read by isRunning.
     */
    private Set<String> runningIds = new ArraySet<>();

    private DownloadManager(Context context) {
        // The instance lives in a static field, so it keeps the application context rather than
        // the caller's context.
        this.context = context.getApplicationContext();

        List<String> events = Arrays.asList(
                XorDecoder.decode(new byte[]{}, ""),
                XorDecoder.decode(new byte[]{}, ""),
                XorDecoder.decode(new byte[]{}, ""),
                XorDecoder.decode(new byte[]{}, ""),
                XorDecoder.decode(new byte[]{}, ""),
                XorDecoder.decode(new byte[]{}, ""),
                XorDecoder.decode(new byte[]{}, ""),
                XorDecoder.decode(new byte[]{}, ""),
                XorDecoder.decode(new byte[]{}, "")
        );

        for (String event : events) {
            listeners.add(createListener(event));
        }

        // Runs after every listener is registered, so the loaded task list reaches the map through
        // the bulk-load handler.
        DownloadRegistry.getDownloader().loadTasks();
    }

    private Disposable createListener(String event) {
        // Map the event name to its handler; unmatched names fall through to -1
        int handlerIndex = 9;
        // Switches on the hash first and then confirms with equals, since different strings can
        // share a hash.
        switch (event.hashCode()) {
            case -1340868247:
                if (event.equals(XorDecoder.decode(new byte[]{}, ""))) {
                    handlerIndex = 6;
                    break;
                }
                handlerIndex = -1;
                break;
            case -722250590:
                if (event.equals(XorDecoder.decode(new byte[]{}, ""))) {
                    handlerIndex = 3;
                    break;
                }
                handlerIndex = -1;
                break;
            case -582925761:
                if (event.equals(XorDecoder.decode(new byte[]{}, ""))) {
                    handlerIndex = 0;
                    break;
                }
                handlerIndex = -1;
                break;
            case -471878987:
                if (event.equals(XorDecoder.decode(new byte[]{}, ""))) {
                    // A match here leaves the starting value 9, which selects the cancel handler
                    // below.
                    break;
                }
                handlerIndex = -1;
                break;
            case -40360168:
                if (event.equals(XorDecoder.decode(new byte[]{}, ""))) {
                    handlerIndex = 5;
                    break;
                }
                handlerIndex = -1;
                break;
            case 95280934:
                if (event.equals(XorDecoder.decode(new byte[]{}, ""))) {
                    handlerIndex = 7;
                    break;
                }
                handlerIndex = -1;
                break;
            case 95282954:
                if (event.equals(XorDecoder.decode(new byte[]{}, ""))) {
                    handlerIndex = 8;
                    break;
                }
                handlerIndex = -1;
                break;
            case 1089566610:
                if (event.equals(XorDecoder.decode(new byte[]{}, ""))) {
                    handlerIndex = 1;
                    break;
                }
                handlerIndex = -1;
                break;
            case 1368484024:
                if (event.equals(XorDecoder.decode(new byte[]{}, ""))) {
                    handlerIndex = 4;
                    break;
                }
                handlerIndex = -1;
                break;
            case 1385882149:
                if (event.equals(XorDecoder.decode(new byte[]{}, ""))) {
                    handlerIndex = 2;
                    break;
                }
                handlerIndex = -1;
                break;
            default:
                handlerIndex = -1;
                break;
        }
        switch (handlerIndex) {
            case 0:
                // Bulk load: puts every delivered task into the map, replacing any entry with the
                // same id.
                return DownloadRegistry.request(event, (List<DownloadTask> tasks) -> {
                    for (DownloadTask task : tasks) {
                        this.tasks.put(task.taskId, task);
                    }
                });
            case 1:
                // Empties the whole map; the delivered value is ignored.
                return DownloadRegistry.request(event, task -> tasks.clear());
            case 2:
                return DownloadRegistry.request(event, taskId -> {
                    // Logs only when the id was in the map, so unknown ids are ignored.
                    DownloadTask task = tasks.remove(taskId);
                    if (task != null) {
                        logTask(removedEvent, task);
                    }
                });
            case 3:
                return DownloadRegistry.request(event, (DownloadTask downloadTask) -> {
                    tasks.put(downloadTask.taskId, downloadTask);
                    logTask(addedEvent, downloadTask);
                });
            case 4:
                return DownloadRegistry.request(event, (AddedToWaitingQueueEvent queueEvent) -> {
                    // This handler and the start, progress, completion, error and cancel handlers
                    // look the task up by id and do nothing when the map has no entry for it.
                    DownloadTask task = tasks.get(queueEvent.taskId);
                    if (task != null) {
                        logTask(queuedEvent, task);
                    }
                });
            case 5:
                return DownloadRegistry.request(event, (StartEvent startEvent) -> {
                    DownloadTask task = tasks.get(startEvent.taskId);
                    if (task != null) {
                        // Copying the MIME type and length here is what lets later logs report
                        // them and compute the completion flag from fileLength.
                        task.mimeType = startEvent.mimeType;
                        task.fileLength = startEvent.fileLength;
                        logTask(startedEvent, task);
                    }
                });
            case 6:
                return DownloadRegistry.request(event, (ProgressEvent progressEvent) -> {
                    DownloadTask task = tasks.get(progressEvent.taskId);
                    if (task != null) {
                        // Progress only updates the byte count and sends no analytics event.
                        task.downloadedBytes = progressEvent.downloadedBytes;
                    }
                });
            case 7:
                return DownloadRegistry.request(event, (CompletedEvent completedEvent) -> {
                    DownloadTask task = tasks.get(completedEvent.taskId);
                    if (task != null) {
                        task.finalOutputFilePath = completedEvent.finalOutputFilePath;
                        task.downloadedBytes = completedEvent.downloadedBytes;
                        logTask(DownloadManager.completedEvent, task);
                        // The toast is posted to the main thread; the title goes through
                        // Logs.truncate with a limit of 100.
                        Scheduler.runOnMain(() -> Toast.makeText(context, XorDecoder.decode(new byte[]{}, "") + Logs.truncate(task.title, 100) + XorDecoder.decode(new byte[]{}, ""), Toast.LENGTH_LONG).show());
                    }
                });
            case 8:
                return DownloadRegistry.request(event, (ErrorEvent errorEvent) -> {
                    DownloadTask task = tasks.get(errorEvent.taskId);
                    if (task != null) {
                        boolean reportError = true;
                        String errorMessage = errorEvent.errorMessage;
                        // Only errors whose message contains a specific marker take the retry
                        // path; all others are reported at once.
                        if (errorMessage != null && errorMessage.contains(XorDecoder.decode(new byte[]{}, ""))) {
                            // Re-extract the source once in the background before reporting the error
                            Completable.fromAction(() -> {
                                boolean reportFailure = true;
                                DownloadSource savedSource = CacheDatabase.getInstance().getSource(task.taskId);
                                // No saved source, or a retry already done, leaves reportFailure
                                // true and goes straight to reporting.
                                if (savedSource == null || savedSource.retried) {
                                } else {
                                    try {
                                        // Marked as retried before extracting, so each task gets
                                        // at most one re-extraction even if this attempt fails as
                                        // well.
                                        CacheDatabase.getInstance().setRetried(task.taskId, true);
                                        // runningIds is only mutated on the main thread, so both
                                        // this add and the remove in finally are posted there.
                                        Scheduler.runOnMain(() -> runningIds.add(task.taskId));
                                        Extractor extractor = ExtractorRegistry.findExtractor(savedSource.pageUrl);
                                        // If no extractor handles the page URL, reportFailure
                                        // stays true and the error is reported after the finally
                                        // block.
                                        if (extractor != null) {
                                            AtomicReference<WebView> webViewRef = new AtomicReference();
                                            // Only an extractor with one particular name gets a
                                            // WebView; for any other, webViewRef stays null and
                                            // the else branch records a failed retry, followed by
                                            // the failure report.
                                            if (XorDecoder.decode(new byte[]{}, "").equalsIgnoreCase(extractor.getName())) {
                                                // The background thread blocks until the main thread
                                                // has built the WebView, waiting at most 10 seconds;
                                                // on timeout or interrupt it carries on and the
                                                // reference may still be null.
                                                Semaphore semaphore = new Semaphore(0);
                                                Scheduler.runOnMain(() -> {
                                                    webViewRef.set(new CustomWebView(context));
                                                    semaphore.release();
                                                });
                                                try {
                                                    semaphore.tryAcquire(10, TimeUnit.SECONDS);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            if (webViewRef.get() != null) {
                                                // Extraction uses the page URL saved by the first
                                                // download; startDownload gets retrying true so the
                                                // source is not saved again, and a null result makes
                                                // it return at once.
                                                VideoInfo videoInfo = extractor.extract(webViewRef.get(), savedSource.pageUrl, null);
                                                startDownload(videoInfo, savedSource.formatIndex, null, true);
                                                // The analytics value records whether extraction
                                                // returned info; the failure is not reported in
                                                // either case, since reportFailure is cleared.
                                                AnalyticsTracker.onEvent(XorDecoder.decode(new byte[]{}, ""), XorDecoder.decode(new byte[]{}, ""), String.valueOf(videoInfo != null));
                                                reportFailure = false;
                                            } else {
                                                AnalyticsTracker.onEvent(XorDecoder.decode(new byte[]{}, ""), XorDecoder.decode(new byte[]{}, ""), String.valueOf(false));
                                            }
                                        }
                                    } finally {
                                        // Runs even if extract throws; the exception then leaves
                                        // the action before the reportFailure check, so
                                        // onTaskFailed is not called.
                                        Scheduler.runOnMain(() -> runningIds.remove(task.taskId));
                                    }
                                }
                                if (reportFailure) {
                                    onTaskFailed(errorEvent, task);
                                }
                            }).subscribeOn(Schedulers.io()).subscribe();
                            // The background action now owns reporting, so the immediate report
                            // below is skipped.
                            reportError = false;
                        }
                        if (reportError) {
                            onTaskFailed(errorEvent, task);
                        }
                    }
                });
            case 9:
                return DownloadRegistry.request(event, (CancelEvent cancelEvent) -> {
                    DownloadTask task = tasks.get(cancelEvent.taskId);
                    if (task != null) {
                        logTask(cancelledEvent, task);
                    }
                });
            default:
                return null;
        }
    }

    /**
     * Rebuilds the key the way startDownload does for a single-list video and checks whether the
     * map holds it; index must be valid for detailList.
     */
    public boolean isTaskAdded(VideoInfo videoInfo, int index) {
        String taskId = buildTaskKey(videoInfo, index, videoInfo.detailList.get(index));
        for (String id : tasks.keySet()) {
            if (id.equals(taskId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Logs the failure with its error code, records an exception with the code, first URL and
     * message when the task has URLs, then shows a short toast on the main thread.
     */
    private void onTaskFailed(ErrorEvent errorEvent, DownloadTask task) {
        logTaskDetail(DownloadManager.failedEvent, task, errorEvent.errorCode);

        List<String> urls = task.getUrls();
        if (urls != null && !urls.isEmpty()) {
            Logs.getLogger().logException(new ConfigException(XorDecoder.decode(new byte[]{}, "") + errorEvent.errorCode + XorDecoder.decode(new byte[]{}, "")
                    + urls.get(0) + XorDecoder.decode(new byte[]{}, "") + errorEvent.errorMessage));
        }
        Scheduler.runOnMain(() -> Toast.makeText(context, XorDecoder.decode(new byte[]{}, "")
                + task.title + XorDecoder.decode(new byte[]{}, ""), Toast.LENGTH_SHORT).show());
    }

    private void startDownload(VideoInfo videoInfo, int formatIndex, TaskParams taskParams, boolean retrying) {
        if (videoInfo == null) {
            return;
        }
        // Sent before the format checks, so it goes out even when no task is added.
        StatReporter.sendCallbackReport(context, videoInfo);

        List<VideoFormat> detailList = videoInfo.detailList;
        if (detailList == null || formatIndex == -1) {
            return;
        }

        VideoFormat selectedFormat;
        // Without the multiple flag, formatIndex picks the format after an upper-bound check; with
        // it, the first format is downloaded while the key still includes formatIndex.
        if (!videoInfo.multiple) {
            if (detailList.size() <= formatIndex) {
                return;
            }
            selectedFormat = videoInfo.detailList.get(formatIndex);
        } else {
            selectedFormat = detailList.get(0);
        }

        // A format with no URLs is recorded to both the app logger and Crashlytics, and no task is
        // added.
        if (selectedFormat == null || selectedFormat.getUrls() == null || selectedFormat.getUrls().length == 0) {
            Logs.getLogger().logException(new IllegalStateException(XorDecoder.decode(new byte[]{}, "") + videoInfo.title +
                    XorDecoder.decode(new byte[]{}, "") + videoInfo.oriUrl));
            com.crashlytics.android.Crashlytics.logException(new StateException(XorDecoder.decode(new byte[]{}, "") + videoInfo.title + XorDecoder.decode(new byte[]{}, "")
                    + videoInfo.oriUrl));
            return;
        }

        String[] urlArray = selectedFormat.getUrls();
        // One blocked URL is enough to drop the whole download.
        for (String url : urlArray) {
            if (UrlFilter.shouldBlock(url)) {
                return;
            }
        }

        AnalyticsTracker.onEvent(XorDecoder.decode(new byte[]{}, ""));
        String taskId = buildTaskKey(videoInfo, formatIndex, selectedFormat);

        String rawTitle;
        // An empty title becomes null, so the task key is used as the file name instead.
        if (!TextUtils.isEmpty(videoInfo.title)) {
            rawTitle = videoInfo.title;
        } else {
            rawTitle = null;
        }
        String fileNameBase;
        if (!TextUtils.isEmpty(rawTitle)) {
            fileNameBase = TimeFormatter.sanitize(rawTitle);
        } else {
            fileNameBase = taskId;
        }

        // Shorten the name so that its encoded form stays near 140 bytes
        String safeName;
        // Example: a 100-character name at 3 bytes per character is 300 bytes, so the ratio is 3.0
        // and the name is cut to (int)(140 / 3.0) = 46 characters, or 138 bytes; with mixed
        // character widths the average ratio only approximates the target. getBytes uses the
        // default charset.
        int byteLen = fileNameBase.getBytes().length;
        if (byteLen > 140) {
            int curLen = fileNameBase.length();
            safeName = fileNameBase.substring(0, (int) (140 / ((float) byteLen / curLen)));
        } else {
            safeName = fileNameBase;
        }

        StringBuilder path = new StringBuilder(100);
        path.append(StorageDirs.getPrimaryDir());
        path.append('/');
        // The first eight characters of the task key set apart files with the same name, so the
        // key must be at least eight characters long. Example: name Clip, key starting 1a2b3c4d
        // and container mp4 give Clip_1a2b3c4d.mp4.
        path.append(safeName).append('_').append(taskId, 0, 8);
        if (selectedFormat.getContainer() != null) {
            path.append('.').append(selectedFormat.getContainer());
        }

        String fullPath = path.toString();
        // The downloader writes to this temporary path; the final path is passed only when a
        // container is known, otherwise null.
        String tmpPath = fullPath + XorDecoder.decode(new byte[]{}, "");

        // Saving the page URL and format index under the task key lets the error handler
        // re-extract later; a retry skips this because its saved row already exists.
        if (!retrying) {
            Completable.fromAction(() -> CacheDatabase.getInstance().saveSource(new DownloadSource(taskId, videoInfo.oriUrl, formatIndex))).subscribeOn(
                    Schedulers.io()).subscribe();
        }

        String downloadName;
        if (!TextUtils.isEmpty(videoInfo.title)) {
            downloadName = videoInfo.title;
        } else {
            downloadName = taskId;
        }

        // Options are serialized to JSON with Gson and handed to the downloader as a string;
        // without options null is passed.
        String jsonParams = taskParams != null ? new Gson().toJson(taskParams) : null;
        DownloadRegistry.getDownloader().addTask(
                taskId,
                Arrays.asList(selectedFormat.getUrls()),
                tmpPath,
                selectedFormat.getContainer() != null ? fullPath : null,
                selectedFormat.getHeaders(),
                20,
                false,
                0,
                downloadName,
                videoInfo.thumbnailUrl,
                0,
                jsonParams
        );
    }

    /**
     * Hashes title (or original URL, or empty), quality, size and index joined together. Example:
     * title Clip, quality 720p, size 10MB and index 2 hash the string Clip720p10MB2. Two videos
     * sharing a title and format details therefore hash the same string.
     */
    public String buildTaskKey(VideoInfo videoInfo, int formatIndex, VideoFormat format) {
        return FileUtils.hash(
                (videoInfo.title != null
                        ? videoInfo.title
                        : videoInfo.oriUrl != null
                        ? videoInfo.oriUrl
                        : "")
                        + (format.getQuality() != null ? format.getQuality() : "")
                        + (format.getSize() != null ? format.getSize() : "")
                        + formatIndex);
    }

    /**
     * Passes -1 as the marker for no error code.
     */
    private void logTask(String eventName, DownloadTask task) {
        logTaskDetail(eventName, task, -1);
    }

    /**
     * The completion flag is true only when some bytes arrived and they equal the length from the
     * start event; the first URL is read, so the task needs at least one URL.
     */
    private void logTaskDetail(String eventName, DownloadTask task, int errorCode) {
        if (errorCode != -1) {
            AnalyticsTracker.onEvent(eventName, XorDecoder.decode(new byte[]{}, ""), task.mimeType,
                    XorDecoder.decode(new byte[]{}, ""),
                    String.valueOf((task.downloadedBytes > 0 && task.downloadedBytes == task.fileLength)), XorDecoder.decode(new byte[]{}, ""), String.valueOf(errorCode), XorDecoder.decode(new byte[]{}, ""), Logs.truncate(task.getUrls().get(0), 100));
        } else {
            AnalyticsTracker.onEvent(eventName, XorDecoder.decode(new byte[]{}, ""), task.mimeType,
                    XorDecoder.decode(new byte[]{}, ""),
                    String.valueOf((task.downloadedBytes > 0 && task.downloadedBytes == task.fileLength)), XorDecoder.decode(new byte[]{}, ""), Logs.truncate(task.getUrls().get(0), 100));
        }
    }

    /**
     * True while an error retry for that task is in progress.
     */
    public boolean isRunning(String id) {
        return runningIds.contains(id);
    }

    /**
     * Neither public entry point marks the call as a retry, so both save the source for later
     * re-extraction.
     */
    public void download(VideoInfo videoInfo, int formatIndex) {
        startDownload(videoInfo, formatIndex, null, false);
    }

    public void downloadWithParams(VideoInfo videoInfo, int formatIndex, TaskParams taskParams) {
        startDownload(videoInfo, formatIndex, taskParams, false);
    }
}
