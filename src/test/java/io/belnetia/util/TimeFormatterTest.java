/*
 * Checks the numeric part of abbreviate's count output and of timeAgo's age output.
 */
package io.belnetia.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.text.format.DateUtils;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimeFormatterTest {
    @Test
    public void abbreviatesCountsToOneDecimal() {
        // Below 1000 the number is returned as a plain integer. 1234 becomes 1.2, one truncated
        // decimal. 25,000 becomes 25 with no ".0", so a zero decimal is left off.
        assertEquals("999", TimeFormatter.abbreviate(999));
        // the unit suffixes are hidden strings, so only the number part shows
        assertEquals("1.2", TimeFormatter.abbreviate(1234));
        assertEquals("25", TimeFormatter.abbreviate(25_000));
    }

    @Test
    public void timeAgoPicksTheUnitByAge() {
        // Each age below carries an extra second or more, so the time that passes between now and
        // the call cannot pull it under the whole unit expected.
        long now = System.currentTimeMillis();
        // the unit suffixes are hidden too: the amount is what is left
        assertEquals("1", TimeFormatter.timeAgo(new Date(now)));
        assertEquals("44", TimeFormatter.timeAgo(new Date(now - 44 * DateUtils.MINUTE_IN_MILLIS - 1000)));
        assertEquals("5", TimeFormatter.timeAgo(new Date(now - 5 * DateUtils.HOUR_IN_MILLIS - 1000)));
        assertEquals("10", TimeFormatter.timeAgo(new Date(now - 10 * DateUtils.DAY_IN_MILLIS - 1000)));
        // 335 days gives 11 and 800 days gives 2, so the larger units round down.
        assertEquals("11", TimeFormatter.timeAgo(new Date(now - 335 * DateUtils.DAY_IN_MILLIS)));
        assertEquals("2", TimeFormatter.timeAgo(new Date(now - 800 * DateUtils.DAY_IN_MILLIS)));
    }
}
