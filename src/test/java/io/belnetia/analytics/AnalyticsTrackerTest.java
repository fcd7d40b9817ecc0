/*
 * Installs AnalyticsTracker as the Logs logger and checks that its static onEvent reaches
 * FirebaseAnalytics and that its exception path reaches Crashlytics. Recorded events are read back
 * through the names and params lists on the analytics instance and through the logs and exceptions
 * lists on Crashlytics. They are always read from the end, since entries from earlier tests may
 * remain.
 */
package io.belnetia.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.app.Application;
import android.os.Bundle;
import com.crashlytics.android.Crashlytics;
import com.fensadex.Logs;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnalyticsTrackerTest {
    private FirebaseAnalytics analytics;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // The tracker must be the installed logger, because logExceptionFor is reached through
        // Logs.getLogger below.
        Logs.setLogger(new AnalyticsTracker(app));
        analytics = FirebaseAnalytics.getInstance(app);
    }

    @After
    public void tearDown() {
        Logs.setLogger(null);
    }

    @Test
    public void eventWithParametersReachesAnalyticsWithValuesCut() {
        char[] longValue = new char[300];
        Arrays.fill(longValue, 'x');
        // Parameters come as name and value pairs; the 300-character value is cut to 240
        // characters, and the null value becomes an empty string.
        AnalyticsTracker.onEvent("page_open", "url", new String(longValue), "from", null);
        // With no parameters the event is sent with a null Bundle.
        AnalyticsTracker.onEvent("app_start");

        // Index last holds the app_start event, and page_open sits just before it.
        int last = analytics.names.size() - 1;
        assertEquals("page_open", analytics.names.get(last - 1));
        Bundle params = analytics.params.get(last - 1);
        assertEquals(240, params.getString("url").length());
        assertEquals("", params.getString("from"));
        assertEquals("app_start", analytics.names.get(last));
        assertNull(analytics.params.get(last));
    }

    @Test
    public void oddParameterCountIsRefused() {
        int before = analytics.names.size();
        try {
            // The single string is a name without a value, so onEvent throws before anything is
            // logged and the count stays the same.
            AnalyticsTracker.onEvent("page_open", "url");
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals(before, analytics.names.size());
        }
    }

    @Test
    public void exceptionsGoToCrashlyticsWithTheirKey() {
        Exception error = new IllegalStateException("boom");
        // logExceptionFor records the URL as a Crashlytics log line and passes on the very same
        // exception object.
        Logs.getLogger().logExceptionFor(error, "https://example.com/v");
        assertEquals("https://example.com/v", Crashlytics.logs.get(Crashlytics.logs.size() - 1));
        assertSame(error, Crashlytics.exceptions.get(Crashlytics.exceptions.size() - 1));
    }
}
