/*
 * Checks how guessFileName builds a name from a URL: the last path segment wins when there is one,
 * and otherwise the query and fragment make the name.
 */
package io.belnetia.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileNameResolverTest {
    @Test
    public void nameComesFromThePathThenTheQueryThenTheUrl() {
        // The path gives "clip.mp4", so the "?t=1" query is dropped.
        assertEquals("clip.mp4", FileNameResolver.guessFileName("https://example.com/v/clip.mp4?t=1", "video/mp4", null));
        // no path segment: the query (its hidden prefix is empty) and the fragment make the name
        assertEquals("id=7", FileNameResolver.guessFileName("https://example.com/?id=7", "video/mp4", null));
        // The '#' is dropped and the fragment text is joined straight onto the query: "id=7" plus
        // "part".
        assertEquals("id=7part", FileNameResolver.guessFileName("https://example.com/?id=7#part", "video/mp4", null));
    }
}
