/*
 * Checks resolveInput with search off. Surrounding spaces are trimmed, a bare host becomes an http
 * URL with a trailing slash, and text that is not a host gives an empty string.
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
public class UrlUtilsTest {
    @Test
    public void hostInputBecomesUrlAndOtherTextIsDroppedWithoutSearch() {
        assertEquals("http://example.com/", UrlUtils.resolveInput("  example.com ", false, null));
        assertEquals("", UrlUtils.resolveInput("two words", false, null));
    }
}
