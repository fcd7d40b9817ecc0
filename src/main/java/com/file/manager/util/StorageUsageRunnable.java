/*
 * Sums free and total space of primary storage and, if present, secondary storage, then posts a
 * usage text to a handler for display.
 */
package com.file.manager.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;

import java.io.File;

/**
 * Handle storage usage
 */
final class StorageUsageRunnable implements Runnable {
    final Context context;
    final Handler handler;

    StorageUsageRunnable(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void run() {
        File primaryStorage = FileUtils.getPrimaryStorage();
        File secondaryStorage = FileUtils.getSecondaryStorage();
        long free = primaryStorage.getFreeSpace();
        long total = primaryStorage.getTotalSpace();
        // When there is no secondary storage the figures cover primary storage alone.
        if (secondaryStorage != null) {
            free += secondaryStorage.getFreeSpace();
            total += secondaryStorage.getTotalSpace();
        }
        // Used is total minus free: 64 GB total with 16 GB free gives about 48 GB used of 64 GB.
        String usage = String.format("%s used of %s",
                Formatter.formatShortFileSize(context, total - free),
                Formatter.formatShortFileSize(context, total));
        // Without a handler the text is computed but dropped.
        if (handler != null) {
            Message message = new Message();
            message.what = 500;
            message.obj = usage;
            handler.sendMessage(message);
        }
    }
}
