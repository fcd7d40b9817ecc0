/*
 * Copies the given files into the activity's baseDir when the bound view is clicked, selecting
 * each copy in the list and deleting the source when deleteSource is set.
 */
package com.file.manager.activities;

import android.view.View;

import com.file.manager.util.FileUtils;

import java.io.File;
import java.util.List;

/**
 * Batch file action listener
 */
class BatchFileActionListener implements View.OnClickListener {
    final FileManagerActivity activity;
    final List<File> files;
    final Boolean deleteSource;

    BatchFileActionListener(FileManagerActivity activity, List<File> files, Boolean deleteSource) {
        this.activity = activity;
        this.files = files;
        this.deleteSource = deleteSource;
    }

    @Override
    public void onClick(View v) {
        try {
            for (File file : files) {
                // Files are handled one at a time, so an exception stops the loop with earlier
                // files already copied, and deleted if requested, and later ones untouched, then
                // shows the error.
                activity.fileAdapter.select(new File[]{FileUtils.copyToDirectory(file, activity.baseDir)});
                if (deleteSource) FileUtils.deleteFile(file);
            }
        } catch (Exception ex) {
            activity.showError(ex);
        }
    }
}
