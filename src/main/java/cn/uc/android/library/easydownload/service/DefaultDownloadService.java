/*
 * Hosts the download engine in a RemoteService. On initialization it builds an EasyDownloader from
 * the overridable fetcher factory and concurrency limit, then wraps it in a DownloadManagerImpl.
 * It registers both, so remote callers can reach their interfaces. The protected hooks are read
 * once, during onInitialize.
 */
package cn.uc.android.library.easydownload.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.uc.android.library.easydownload.DownloadManagerImpl;
import cn.uc.android.library.easydownload.EasyDownloader;
import cn.uc.android.library.easyipc.RemoteService;
import cn.uc.library.easydownload.DownloadTask;
import cn.uc.library.easydownload.http.DownloadTaskFactory;

public class DefaultDownloadService extends RemoteService {

    /**
     * Last Wi-Fi state that was seen. NetworkChangeReceiver reads and rewrites it, which is why it
     * is package-visible. It stays false when network monitoring is off.
     */
    boolean wifiConnected;

    private BroadcastReceiver mNetworkReceiver;

    @Override
    protected final void onInitialize() {
        super.onInitialize();

        EasyDownloader easyDownloader = new EasyDownloader(this,
                createDownloader(),
                getMaxConcurrent());
        DownloadManagerImpl downloadManager = new DownloadManagerImpl(this, easyDownloader);

        register(easyDownloader);

        register(downloadManager);

        if (isAutoStartEnabled()) {
            downloadManager.restoreTasks();
        }

        if (isNetworkMonitored()) {
            // Sampled before the receiver is registered, so the first broadcast is compared
            // against a real starting state.
            wifiConnected = isWifiConnected();
            registerNetworkReceiver(easyDownloader);
        }

        // Runs last, so a subclass sees both registrations, the restored tasks and the receiver
        // already in place.
        onServiceReady();
    }

    private void registerNetworkReceiver(EasyDownloader easyDownloader) {
        IntentFilter networkFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        mNetworkReceiver = new NetworkChangeReceiver(this, easyDownloader);
        registerReceiver(mNetworkReceiver, networkFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver field is null when monitoring was disabled. Unregistering a receiver that
        // was never registered throws, so this check covers that case.
        if (mNetworkReceiver != null) {
            unregisterReceiver(mNetworkReceiver);
            mNetworkReceiver = null;
        }
    }

    protected DownloadTask.FetcherFactory createDownloader() {
        return new DownloadTaskFactory(10, null);
    }

    protected void onServiceReady() {
        // for sub classes
    }

    protected int getMaxConcurrent() {
        return 3;
    }

    protected boolean isNetworkMonitored() {
        return true;
    }

    protected boolean isAutoStartEnabled() {
        return true;
    }

    /**
     * Connecting counts as connected. A missing ConnectivityManager, or no Wi-Fi network info,
     * counts as not connected.
     */
    final boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifiInfo != null && wifiInfo.isConnectedOrConnecting();
    }

}
