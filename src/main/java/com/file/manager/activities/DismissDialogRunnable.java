/*
 * Dismisses the progress dialog of a file operation; it is posted to the UI thread once that
 * operation ends.
 */
package com.file.manager.activities;

/**
 * Clear dialog progress runnable
 */
class DismissDialogRunnable implements Runnable {
    final FileOperationRunnable task;

    DismissDialogRunnable(FileOperationRunnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.progressDialog.dismiss();
    }
}
