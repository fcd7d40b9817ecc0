/*
 * Stops every download when Wi-Fi drops. On each connectivity broadcast it reads the previous
 * state from DefaultDownloadService.wifiConnected, then writes the new one back.
 */
package cn.uc.android.library.easydownload.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.uc.android.library.easydownload.EasyDownloader;
import cn.uc.android.library.easylog.Logger;

class NetworkChangeReceiver extends BroadcastReceiver {

    final DefaultDownloadService service;
    final EasyDownloader downloader;

    NetworkChangeReceiver(DefaultDownloadService service, EasyDownloader downloader) {
        this.service = service;
        this.downloader = downloader;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean connected = service.isWifiConnected();
        // Only the connected-to-disconnected edge acts. With was=true and now=false it stops all
        // downloads; with was=false and now=true it only records the new state.
        if (service.wifiConnected && !connected) {
            downloader.stopAll();
        }
        Logger.debug("network type changed, was_wifi_connected=%b, is_wifi_connected=%b",
                service.wifiConnected,
                connected);
        service.wifiConnected = connected;
    }

}
