package cn.uc.android.library.easydownload.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.uc.android.library.easydownload.EasyDownloader;
import cn.uc.android.library.easylog.Logger;

class NetworkChangeReceiver extends BroadcastReceiver {

    final DefaultDownloadService service;
    final EasyDownloader downloadManager;

    NetworkChangeReceiver(DefaultDownloadService service, EasyDownloader downloadManager) {
        this.service = service;
        this.downloadManager = downloadManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean connected = service.isWifiConnected();
        if (service.wifiConnected && !connected) {
            downloadManager.stopAll();
        }
        Logger.debug("network type changed, was_wifi_connected=%b, is_wifi_connected=%b",
                service.wifiConnected,
                connected);
        service.wifiConnected = connected;
    }

}
