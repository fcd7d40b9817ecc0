/*
 * On click, forwards to the activity's openMenu method; the listener keeps no state besides the
 * activity reference.
 */
package com.file.manager.activities;

import android.view.View;

/**
 * The listener for menu button
 */
class MenuClickListener implements View.OnClickListener {
    final FileManagerActivity activity;

    MenuClickListener(FileManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openMenu();
    }
}
