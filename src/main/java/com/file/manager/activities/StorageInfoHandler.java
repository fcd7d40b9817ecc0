/*
 * Receives storage usage text on the handler's thread and puts it into the activity's storage info
 * label.
 */
package com.file.manager.activities;

import android.os.Handler;
import android.os.Message;

/**
 * Storage information handler
 */
class StorageInfoHandler extends Handler {
    final FileManagerActivity activity;

    StorageInfoHandler(FileManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Only code 500, the one StorageUsageRunnable sends, is handled; obj must then be a
        // String.
        if (msg.what == 500)
            activity.storageInfoText.setText((String) msg.obj);
    }
}
