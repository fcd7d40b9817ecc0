/*
 * Activity that shows one folder, or one media category, in a RecyclerView backed by FileAdapter,
 * with a navigation drawer and toolbar buttons wired to listener classes that call back into it.
 * openDirectory() and openCategory() replace the list, which also clears the selection, and
 * updateTitle() and updateActionButtons() redraw the toolbar from the selection. Copy or cut
 * captures the current selection into the paste button's listener, which acts on whatever folder
 * is shown when it is pressed. Folder opening and storage usage run on background threads, so
 * showError() posts its toast to the UI thread.
 */
package com.file.manager.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.file.manager.R;
import com.file.manager.recycler.FileAdapter;
import com.file.manager.util.FileUtils;
import com.file.manager.utils.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Browses the folders of the device storage: a drawer of places and media categories, a list of
 * visible files, and copy, cut and paste of the selected files.
 */
public class FileManagerActivity extends AppCompatActivity {
    /**
     * Intent extra that carries the path of the folder to open first.
     */
    private static final String EXTRA_DIRECTORY = "directory";

    FileAdapter fileAdapter;
    File baseDir;
    DrawerLayout drawerLayout;
    /**
     * Drawer side, read by the drawer listeners.
     */
    int drawerGravity = Gravity.START;
    TextView storageInfoText;
    private Toolbar toolbar;
    private View clearButton;
    private View pasteButton;

    /**
     * Starts the activity on dirPath; a null path makes onCreate fall back to the primary storage.
     */
    public static void start(Context context, String dirPath) {
        Intent intent = new Intent(context, FileManagerActivity.class);
        intent.putExtra(EXTRA_DIRECTORY, dirPath);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fm_activity_file_manager);
        toolbar = findViewById(R.id.fm_toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.fm_drawer_layout);
        NavigationView navigationView = findViewById(R.id.fm_navigation);
        navigationView.setNavigationItemSelectedListener(new NavigationItemListener(this));
        storageInfoText = navigationView.getHeaderView(0).findViewById(R.id.fm_storage_info);
        storageInfoText.setOnClickListener(new StorageSettingsClickListener(this));
        // Each listener receives this activity and calls back into its package-private methods.
        findViewById(R.id.fm_btn_drawer).setOnClickListener(new OpenDrawerClickListener(this));
        findViewById(R.id.fm_btn_home).setOnClickListener(new HomeClickListener(this));
        findViewById(R.id.fm_btn_menu).setOnClickListener(new MenuClickListener(this));
        findViewById(R.id.fm_btn_close).setOnClickListener(new FinishClickListener(this));
        clearButton = findViewById(R.id.fm_btn_clear);
        clearButton.setOnClickListener(new ClearSelectionClickListener(this));
        pasteButton = findViewById(R.id.fm_btn_paste);
        // Stays hidden until a copy or cut gives it something to paste.
        pasteButton.setVisibility(View.GONE);

        // The adapter reports selection changes to ActivityRecyclerListener and sends taps on
        // unselected items to openFile.
        fileAdapter = new FileAdapter(new ActivityRecyclerListener(this), this::openFile);
        RecyclerView list = findViewById(R.id.fm_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(fileAdapter);

        String dirPath = getIntent().getStringExtra(EXTRA_DIRECTORY);
        // Opened after the adapter exists, because openDirectory writes into it.
        openDirectory(dirPath != null ? new File(dirPath) : FileUtils.getPrimaryStorage());
        // Usage is worked out on a worker thread and delivered through StorageInfoHandler.
        FileUtils.updateStorageInfo(this, new StorageInfoHandler(this));
    }

    /**
     * Through setFiles, showing a folder also clears any selection.
     */
    void openDirectory(File dir) {
        baseDir = dir;
        fileAdapter.setFiles(FileUtils.listFiles(dir));
    }

    /**
     * Folders open through a file operation task; files open in the app for their type.
     */
    private void openFile(File file) {
        // Folders go through a task with a progress dialog and a worker thread instead of being
        // listed here.
        if (file.isDirectory()) {
            new FileOperationTask(this).start(file);
        } else {
            // getMimeType may return null for unknown extensions; that null is passed on as the
            // intent type.
            FileHelper.openFile(this, FileHelper.getMimeType(file), file);
        }
    }

    /**
     * Lists every visible file of the primary storage whose MIME type is of the category.
     */
    void openCategory(String category) {
        // Walks the entire primary storage on the calling thread, so it can take long on a full
        // device.
        List<File> found = new ArrayList<>();
        // The trailing slash means a category "image" matches "image/png" but not a type that only
        // starts with "image" followed by other letters.
        collect(FileUtils.getPrimaryStorage(), category + "/", found);
        // No base folder in category mode, so updateTitle() leaves the category title when the
        // selection empties.
        baseDir = null;
        fileAdapter.setFiles(found.toArray(new File[0]));
        toolbar.setTitle(category);
    }

    /**
     * Depth-first: each folder's files are listed with subfolders first, and subfolders are
     * searched before their sibling files.
     */
    private void collect(File dir, String mimePrefix, List<File> found) {
        for (File file : FileUtils.listFiles(dir)) {
            if (file.isDirectory()) {
                collect(file, mimePrefix, found);
            } else {
                String mime = FileHelper.getMimeType(file);
                // Files with no known MIME type never match a category.
                if (mime != null && mime.startsWith(mimePrefix)) {
                    found.add(file);
                }
            }
        }
    }

    void openSettings() {
        startActivity(new Intent(this, FileManagerSettingsActivity.class));
    }

    void goHome() {
        openDirectory(FileUtils.getPrimaryStorage());
    }

    void openMenu() {
        openOptionsMenu();
    }

    void updateTitle() {
        // One of: the selected count, the current folder's name, or (in category mode with nothing
        // selected) the title left unchanged.
        int count = fileAdapter.getSelection().size();
        if (count > 0) {
            toolbar.setTitle(getString(R.string.fm_selected_count, count));
        } else if (baseDir != null) {
            toolbar.setTitle(baseDir.getName());
        }
    }

    void updateActionButtons() {
        // The clear button exists only while something is selected.
        clearButton.setVisibility(fileAdapter.getSelection().isEmpty() ? View.GONE : View.VISIBLE);
    }

    void showError(Exception ex) {
        // Posts to the UI thread, so worker threads may call it.
        runOnUiThread(() -> Toast.makeText(this, ex.toString(), Toast.LENGTH_LONG).show());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Copy and cut items appear only with a selection; returning true still lets the menu show
        // when it is empty.
        if (!fileAdapter.getSelection().isEmpty()) {
            getMenuInflater().inflate(R.menu.fm_menu_selection, menu);
        }
        return true;
    }

    /**
     * Copy and cut keep the selection for the paste button, which puts it into the folder shown
     * at that time.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.fm_action_copy || id == R.id.fm_action_cut) {
            // getSelection() returns a copy, so the paste listener keeps these files after the
            // selection is cleared below; the last argument is true for cut, false for copy.
            pasteButton.setOnClickListener(new BatchFileActionListener(this, fileAdapter.getSelection(), id == R.id.fm_action_cut));
            pasteButton.setVisibility(View.VISIBLE);
            // Cleared after the snapshot, since clearing first would hand the listener an empty
            // list.
            fileAdapter.clearSelection();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens a folder behind a progress dialog.
     */
    static class FileOperationTask {
        final FileManagerActivity activity;

        FileOperationTask(FileManagerActivity activity) {
            this.activity = activity;
        }

        void start(File file) {
            // Indeterminate dialog shown on the UI thread; the runnable receives it so it can
            // close it when done.
            ProgressDialog progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.fm_working), true);
            // The folder work runs off the UI thread in FileOperationRunnable.
            new Thread(new FileOperationRunnable(this, file, progressDialog)).start();
        }
    }
}
