/*
 * Relays each selection change in the file list to the activity, so its options menu, title and
 * action buttons are redrawn together.
 */
package com.file.manager.activities;

import com.file.manager.recycler.SelectionListener;

/**
 * Activity recycler listener
 */
class ActivityRecyclerListener implements SelectionListener {
    final FileManagerActivity activity;

    ActivityRecyclerListener(FileManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelectionChanged() {
        activity.invalidateOptionsMenu();
        activity.updateTitle();
        activity.updateActionButtons();
    }
}
