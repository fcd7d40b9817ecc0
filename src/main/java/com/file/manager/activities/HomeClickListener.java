/*
 * On click, asks the activity to go to its home location; the activity's goHome method decides
 * what that means.
 */
package com.file.manager.activities;

import android.view.View;

/**
 * The listener for home button
 */
class HomeClickListener implements View.OnClickListener {
    final FileManagerActivity activity;

    HomeClickListener(FileManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.goHome();
    }
}
