/*
 * Opens the activity's navigation drawer from the edge given by its drawerGravity field when the
 * bound view is clicked.
 */
package com.file.manager.activities;

import android.view.View;

/**
 * Open drawer click listener
 */
class OpenDrawerClickListener implements View.OnClickListener {
    final FileManagerActivity activity;

    OpenDrawerClickListener(FileManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.drawerLayout.openDrawer(activity.drawerGravity);
    }
}
