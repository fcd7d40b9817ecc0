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
     * openDirectory runs on whichever thread calls run. Only the dismissal is posted to the UI
     * thread.
     */
    @Override
    public void run() {
        try {
            task.activity.openDirectory(FileUtils.getTargetDirectory(file));
            task.activity.runOnUiThread(new DismissDialogRunnable(this));
        } catch (Exception ex) {
            task.activity.showError(ex);
        }
    }
}
