/*
 * Checks that FileHelper takes the MIME type from the file extension regardless of case and
 * returns null for a name without an extension. It also checks that openFile starts an ACTION_VIEW
 * intent carrying that type and a content URI made of the provider authority, a root segment and
 * the absolute path.
 */
package com.file.manager.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileHelperTest {

    @Test
    public void opensAFileWithItsMimeTypeInAViewIntent() {
        Application app = RuntimeEnvironment.getApplication();
        // The file is never created; only its name and path matter here.
        File file = new File(app.getCacheDir(), "Clip.MP4");
        String mime = FileHelper.getMimeType(file);
        assertEquals("video/mp4", mime);
        // With no extension there is nothing to look up, so the result is null.
        assertNull(FileHelper.getMimeType(new File("README")));

        FileHelper.openFile(app, mime, file);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("video/mp4", intent.getType());
        assertEquals("content://io.fusiond.filemanager/root" + file.getAbsolutePath(), intent.getData().toString());
    }
}
