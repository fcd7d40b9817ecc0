/*
 * Turns a tapped drawer item into an action on the activity: opening a media category, settings,
 * primary storage or a public folder, or finishing. The item id is tested against two independent
 * if chains, then the drawer is always closed and the item reported as handled.
 */
package com.file.manager.activities;

import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.view.MenuItem;

import com.file.manager.R;
import com.file.manager.util.FileUtils;

/**
 * Navigation bar selection listener
 */
class NavigationItemListener implements NavigationView.OnNavigationItemSelectedListener {
    final FileManagerActivity activity;

    NavigationItemListener(FileManagerActivity activity) {
        this.activity = activity;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.navigation_audio) {
            activity.openCategory("audio");
        } else if (id == R.id.navigation_image) {
            activity.openCategory("image");
        } else if (id == R.id.navigation_video) {
            activity.openCategory("video");
        } else if (id == R.id.navigation_settings) {
            activity.openSettings();
        } else if (id == R.id.navigation_exit) {
            activity.finish();
        } else if (id == R.id.navigation_internal) {
            activity.openDirectory(FileUtils.getPrimaryStorage());
        }
        // A separate chain from the one above, so an id that matched there falls through here, and
        // an id matching neither chain only closes the drawer.
        if (id == R.id.navigation_directory_0) {
            activity.openDirectory(FileUtils.getPublicDirectory(Environment.DIRECTORY_DCIM));
        } else if (id == R.id.navigation_directory_1) {
            activity.openDirectory(FileUtils.getPublicDirectory(Environment.DIRECTORY_DOWNLOADS));
        } else if (id == R.id.navigation_directory_3) {
            activity.openDirectory(FileUtils.getPublicDirectory(Environment.DIRECTORY_MUSIC));
        }
        activity.drawerLayout.closeDrawers();
        // True marks the selection as handled, including ids that match no branch.
        return true;
    }
}
