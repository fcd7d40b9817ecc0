/*
 * Checks the Logs helpers: summarize cuts a URL down to its host, dropping port and path, cuts
 * other text to its first 100 characters and turns null into an empty string; truncate leaves
 * short text alone; toBundle copies map entries in as strings.
 */
package com.fensadex;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogsTest {

    @Test
    public void summarizesAUrlByItsHostAndOtherTextByItsStart() {
        assertEquals("127.0.0.1", Logs.summarize("http://127.0.0.1:8080/watch?v=1"));
        // A zero-filled char array with every zero replaced gives 150 'x' characters, so the cut
        // at 100 is visible.
        String text = new String(new char[150]).replace('\0', 'x');
        assertEquals(text.substring(0, 100), Logs.summarize(text));
        assertEquals("", Logs.summarize(null));
        assertEquals("short", Logs.truncate("short", 100));
        assertEquals("v", Logs.toBundle(Collections.singletonMap("k", "v")).getString("k"));
    }
}
