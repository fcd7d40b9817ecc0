/*
 * Settings screen whose toolbar title and back arrow are set in code; the arrow closes the screen
 * through SettingsFinishClickListener.
 */
package com.file.manager.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.file.manager.R;

/**
 * The file manager's settings screen; its back arrow closes it.
 */
public class FileManagerSettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fm_activity_settings);
        Toolbar toolbar = findViewById(R.id.fm_settings_toolbar);
        toolbar.setTitle(R.string.fm_settings);
        // Gives the toolbar a back arrow, which appears only once a navigation icon is set.
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new SettingsFinishClickListener(this));
    }
}
