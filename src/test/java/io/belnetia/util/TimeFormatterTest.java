package io.belnetia.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimeFormatterTest {
    @Test
    public void abbreviatesCountsToOneDecimal() {
        assertEquals("999", TimeFormatter.abbreviate(999));
        // the unit suffixes are hidden strings, so only the number part shows
        assertEquals("1.2", TimeFormatter.abbreviate(1234));
        assertEquals("25", TimeFormatter.abbreviate(25_000));
    }
}
