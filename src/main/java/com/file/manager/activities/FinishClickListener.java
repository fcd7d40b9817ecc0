/*
 * Closes the activity it was built with whenever the bound view is clicked, by calling its finish
 * method.
 */
package com.file.manager.activities;

import android.view.View;

/**
 * Activity exit listener
 */
class FinishClickListener implements View.OnClickListener {
    final FileManagerActivity activity;

    FinishClickListener(FileManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
