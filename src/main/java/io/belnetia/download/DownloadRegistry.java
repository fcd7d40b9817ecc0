/*
 * Keeps the connection to FusionDownloadService, and the proxies built from it, in static fields
 * that every caller shares. init must run before any getter or request; until it does, the getters
 * return null and request throws a NullPointerException. Calls on the proxies are carried to the
 * service, and request subscribes a callback to a named event.
 */
package io.belnetia.download;

import android.content.Context;

import cn.uc.android.library.easydownload.DownloadManager;
import cn.uc.android.library.easydownload.TaskEventListener;
import cn.uc.android.library.easyipc.RemoteManager;
import cn.uc.android.library.easyipc.ResultCallback;

import io.reactivex.disposables.Disposable;

/**
 * The app's entry to the download engine in {@link FusionDownloadService}: calls go through
 * proxies of the engine's interfaces, events come back by key.
 */
public final class DownloadRegistry {

    private static RemoteManager remoteManager;
    private static DownloadManager downloader;
    private static TaskEventListener taskEventListener;

    public static void init(Context context) {
        remoteManager = new RemoteManager(context, FusionDownloadService.class, true);
        downloader = remoteManager.createProxy(DownloadManager.class);
        taskEventListener = remoteManager.createProxy(TaskEventListener.class);
        // Reporting is switched on through the new proxy, so it is the first call sent to the
        // service.
        downloader.setReportEnabled(true);
    }

    public static DownloadManager getDownloader() {
        return downloader;
    }

    /**
     * Returns the same proxy as getDownloader.
     */
    public static DownloadManager getBridge() {
        return downloader;
    }

    public static TaskEventListener getTaskEventListener() {
        return taskEventListener;
    }

    public static <T> Disposable request(String event, ResultCallback<T> callback) {
        return remoteManager.subscribe(event, callback);
    }
}
