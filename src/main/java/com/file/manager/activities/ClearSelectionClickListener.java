/*
 * Clears the selection held by the activity's file adapter whenever the bound view is clicked,
 * with no other state kept.
 */
package com.file.manager.activities;

import android.view.View;

/**
 * Clear selection button listener
 */
class ClearSelectionClickListener implements View.OnClickListener {
    final FileManagerActivity activity;

    ClearSelectionClickListener(FileManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.fileAdapter.clearSelection();
    }
}
