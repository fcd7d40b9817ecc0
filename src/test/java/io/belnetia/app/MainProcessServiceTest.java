/*
 * Sends a log call through a RemoteManager proxy for Maintainable bound to MainProcessService, and
 * checks that it reaches the Logger installed through Logs with the event name and its parameters
 * in order. The plain Application config keeps the app's own Application out of the test. Logs is
 * set through a static call, so the logger is reset to null after the test.
 */
package io.belnetia.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import cn.uc.android.library.easyipc.RemoteManager;

import com.fensadex.Logger;
import com.fensadex.Logs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MainProcessServiceTest {

    @After
    public void tearDown() {
        Logs.setLogger(null);
    }

    @Test
    public void eventFromAnotherProcessReachesTheMainProcessLogger() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainProcessService service = Robolectric.buildService(MainProcessService.class).create().get();
        // The bind is answered with this service instance's own binder, so the proxy's calls land
        // in it.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MainProcessService.class), service.onBind(null));
        List<Object> logged = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        Logs.setLogger(new Logger() {
            @Override
            public void logExceptionFor(Throwable error, String url) {
            }

            @Override
            public void logException(Throwable error) {
            }

            @Override
            public void log(String event, String... params) {
                logged.add(event);
                logged.add(Arrays.asList(params));
                // The latch is counted down on whichever thread delivers the call, which lets the
                // test thread wait for it.
                done.countDown();
            }
        });

        new RemoteManager(app, MainProcessService.class).createProxy(Maintainable.class).log("retry", "code", "404");
        // Idling runs pending main-looper work such as the bind callback; the await then allows up
        // to 5 s for the log call to arrive.
        shadowOf(getMainLooper()).idle();

        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Expected: the event "retry" followed by the varargs as a list, ["code", "404"].
        assertEquals(Arrays.asList("retry", Arrays.asList("code", "404")), logged);
    }
}
