package com.file.manager.activities;

import android.app.ProgressDialog;

import com.file.manager.util.FileUtils;

import java.io.File;

/**
 * File operation progress runnable
 */
class FileOperationRunnable implements Runnable {
    final FileManagerActivity.FileOperationTask task;
    final File file;
    final ProgressDialog progressDialog;

    FileOperationRunnable(FileManagerActivity.FileOperationTask task, File file, ProgressDialog progressDialog) {
        this.task = task;
        this.file = file;
        this.progressDialog = progressDialog;
    }

    /**
     * The folder is checked on the calling thread; opening it and the dismissal, which follows
     * errors too, are posted to the UI thread.
     */
    @Override
    public void run() {
        try {
            File directory = FileUtils.getTargetDirectory(file);
            task.activity.runOnUiThread(() -> task.activity.openDirectory(directory));
        } catch (Exception ex) {
            task.activity.showError(ex);
        }
        task.activity.runOnUiThread(new DismissDialogRunnable(this));
    }
}
