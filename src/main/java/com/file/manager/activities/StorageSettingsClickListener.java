/*
 * Opens the system internal storage settings screen by starting an activity with that settings
 * action string when the bound view is clicked.
 */
package com.file.manager.activities;

import android.content.Intent;
import android.view.View;

/**
 * Storage settings click listener
 */
class StorageSettingsClickListener implements View.OnClickListener {
    final FileManagerActivity activity;

    StorageSettingsClickListener(FileManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent("android.settings.INTERNAL_STORAGE_SETTINGS"));
    }
}
