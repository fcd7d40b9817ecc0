/*
 * Drives FileManagerActivity under Robolectric on a temporary folder holding a subfolder, two
 * files and a hidden file. setUp launches it through start on a caller activity and then builds it
 * from the captured intent. The helpers read the names shown in the RecyclerView, click rows, and
 * poll a condition while idling the main looper, because some results only arrive after background
 * work. The tests cover listing, cut and paste, settings, drawer navigation and an error path.
 */
package com.file.manager.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.file.manager.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileManagerActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File root;
    private File sub;
    private FileManagerActivity activity;

    @Before
    public void setUp() throws IOException {
        // The canonical path keeps later equality checks against activity.baseDir working when the
        // temporary folder sits behind a symbolic link.
        root = folder.getRoot().getCanonicalFile();
        sub = new File(root, "sub");
        sub.mkdir();
        write(new File(root, "a.txt"));
        write(new File(root, "b.mp4"));
        // The leading dot makes it a hidden file, which the listing is expected to leave out.
        write(new File(root, ".hidden"));

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // start only builds and fires an intent; the caller's shadow captures it, so the activity
        // under test receives the real extras.
        FileManagerActivity.start(caller, root.getPath());
        Intent intent = shadowOf(caller).getNextStartedActivity();
        activity = Robolectric.buildActivity(FileManagerActivity.class, intent).setup().get();
    }

    /**
     * Each file holds its own name as text, so none of them is empty.
     */
    private static void write(File file) throws IOException {
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(file.getName());
        }
    }

    /**
     * Polls up to 200 times with 10 ms sleeps, about two seconds, idling the main looper each
     * round so that posted results get applied; the final check makes a timeout fail the test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Idling first lets pending adapter updates lay out the rows; only attached child views are
     * read, in screen order.
     */
    private List<String> shownNames() {
        RecyclerView list = activity.findViewById(R.id.fm_list);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.fm_file_name)).getText().toString());
        }
        return names;
    }

    /**
     * A long click starts a selection; a plain click then adds to it, or opens the item when
     * nothing is selected, as the tests below rely on.
     */
    private void clickItem(int position, boolean longClick) {
        RecyclerView list = activity.findViewById(R.id.fm_list);
        shadowOf(Looper.getMainLooper()).idle();
        if (longClick) {
            list.findViewHolderForAdapterPosition(position).itemView.performLongClick();
        } else {
            list.findViewHolderForAdapterPosition(position).itemView.performClick();
        }
    }

    @Test
    public void startListsVisibleFilesAndStorageUsage() throws Exception {
        // The folder comes first and is shown with a trailing slash, the files follow by name, and
        // ".hidden" is left out.
        assertEquals("[sub/, a.txt, b.mp4]", shownNames().toString());
        await(() -> activity.storageInfoText.getText().toString().contains(" used of "));
    }

    @Test
    public void cutFilesArePastedIntoTheOpenedFolder() throws Exception {
        // Rows 1 and 2 are a.txt and b.mp4, because the folder takes row 0.
        clickItem(1, true);
        clickItem(2, false);
        assertEquals(2, activity.fileAdapter.getSelection().size());
        assertEquals("2 selected", ((Toolbar) activity.findViewById(R.id.fm_toolbar)).getTitle().toString());
        shadowOf(activity).clickMenuItem(R.id.fm_action_cut);
        // Cutting clears the selection while keeping the two files to move.
        assertTrue(activity.fileAdapter.getSelection().isEmpty());

        clickItem(0, false);
        // Row 0 opens sub; baseDir changes only after the listing finishes, hence the wait.
        await(() -> sub.equals(activity.baseDir));
        activity.findViewById(R.id.fm_btn_paste).performClick();

        assertTrue(new File(sub, "a.txt").isFile());
        assertTrue(new File(sub, "b.mp4").isFile());
        assertFalse(new File(root, "a.txt").exists());
        assertFalse(new File(root, "b.mp4").exists());
        // The moved files are listed in sub and stay selected until the clear button is pressed,
        // after which the button hides itself.
        assertEquals("[a.txt, b.mp4]", shownNames().toString());
        assertEquals(2, activity.fileAdapter.getSelection().size());
        activity.findViewById(R.id.fm_btn_clear).performClick();
        assertTrue(activity.fileAdapter.getSelection().isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.fm_btn_clear).getVisibility());
    }

    @Test
    public void pastingOntoAnExistingFileKeepsTheSource() {
        // Pasting back into the same folder targets the file's own path, and the source must
        // survive instead of being deleted.
        clickItem(1, true);
        shadowOf(activity).clickMenuItem(R.id.fm_action_cut);
        activity.findViewById(R.id.fm_btn_paste).performClick();
        assertTrue(new File(root, "a.txt").isFile());
    }

    @Test
    public void settingsOpenFromTheDrawerAndClose() {
        NavigationView navigation = activity.findViewById(R.id.fm_navigation);
        navigation.getMenu().performIdentifierAction(R.id.navigation_settings, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileManagerSettingsActivity.class.getName(), intent.getComponent().getClassName());

        FileManagerSettingsActivity settings = Robolectric.buildActivity(FileManagerSettingsActivity.class, intent).setup().get();
        Toolbar toolbar = settings.findViewById(R.id.fm_settings_toolbar);
        // The test relies on the toolbar's child at index 1 being the button that closes the
        // settings screen.
        toolbar.getChildAt(1).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void drawerPlacesAndCategoriesOpenTheirFiles() throws Exception {
        // Files under Robolectric's external storage feed the video category, where only clip.mp4
        // should appear and notes.txt is filtered out by its type.
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        movies.mkdirs();
        write(new File(movies, "clip.mp4"));
        write(new File(movies, "notes.txt"));
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();

        activity.findViewById(R.id.fm_btn_drawer).performClick();
        NavigationView navigation = activity.findViewById(R.id.fm_navigation);
        navigation.getMenu().performIdentifierAction(R.id.navigation_video, 0);
        assertEquals("[clip.mp4]", shownNames().toString());

        navigation.getMenu().performIdentifierAction(R.id.navigation_directory_1, 0);
        // The directory_1 entry opens the public Downloads folder, and the home button returns to
        // the external storage root.
        assertEquals(downloads, activity.baseDir);
        activity.findViewById(R.id.fm_btn_home).performClick();
        assertEquals(Environment.getExternalStorageDirectory(), activity.baseDir);

        activity.storageInfoText.performClick();
        // Tapping the storage text opens the system's internal storage settings.
        assertEquals("android.settings.INTERNAL_STORAGE_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        navigation.getMenu().performIdentifierAction(R.id.navigation_exit, 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openingAFolderThatIsGoneShowsTheErrorAndDismissesTheProgress() throws Exception {
        File gone = new File(root, "gone");
        // Starting the task on a folder that does not exist shows a progress dialog; when the task
        // ends the dialog must be dismissed, baseDir must stay at root, and a toast must name the
        // missing path.
        new FileManagerActivity.FileOperationTask(activity).start(gone);
        Dialog progress = ShadowDialog.getLatestDialog();
        await(() -> !progress.isShowing());
        assertEquals(root, activity.baseDir);
        assertTrue(ShadowToast.getTextOfLatestToast().contains(gone.getPath()));
    }
}
