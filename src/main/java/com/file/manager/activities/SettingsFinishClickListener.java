/*
 * Closes the settings activity passed to the constructor when the bound view is clicked, rather
 * than the main file manager activity.
 */
package com.file.manager.activities;

import android.view.View;

/**
 * Close settings activity listener
 */
class SettingsFinishClickListener implements View.OnClickListener {
    final FileManagerSettingsActivity settingsActivity;

    SettingsFinishClickListener(FileManagerSettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onClick(View v) {
        settingsActivity.finish();
    }
}
