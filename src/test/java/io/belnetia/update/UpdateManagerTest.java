/*
 * Runs a JDK HttpServer on a free loopback port as the update endpoint and points UpdateManager at
 * it through the SERVER_URL_KEY preference. The handler reads the caller's version code from the
 * query. It answers 200 with an update body when that code is below latestVersion, and 204 with no
 * body otherwise. A path without a handler gets the JDK server's 404. Because the check runs off
 * the main thread, the tests poll: they sleep 10 ms and idle the main looper, up to 500 rounds
 * (about five seconds), until the listener results or a toast arrive.
 */
package io.belnetia.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import io.belnetia.pojo.UpdateInfo;
import io.belnetia.util.AppUtils;
import io.belnetia.util.PrefsHelper;
import io.fusiond.R;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateManagerTest {
    private HttpServer server;
    /**
     * Set by each test before it checks, to choose whether the server offers a newer build.
     */
    private int latestVersion;
    /**
     * Records each raw query the server receives, so a test can check which version code the
     * client sent.
     */
    private final List<String> queries = new ArrayList<>();
    private final List<Object> results = new ArrayList<>();
    private Activity activity;

    @Before
    public void startUpdateServer() throws Exception {
        // plays the update server: it offers its build when the caller's version code is older
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/update", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            queries.add(query);
            // Tells the client not to keep the connection open, so no pooled connection outlives
            // this test's server.
            exchange.getResponseHeaders().add("Connection", "close");
            // Parses everything after the first '='. For "versionCode=12" that is 12, which is
            // compared with latestVersion.
            int callerVersion = Integer.parseInt(query.substring(query.indexOf('=') + 1));
            if (callerVersion < latestVersion) {
                byte[] body = ("{\"vivaVersionCode\":\"3132\",\"vivaVersionName\":\"31\","
                        + "\"vivaUpdateDesc\":\"\",\"vivaDownloadUrl\":\"6162\"}").getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } else {
                // A length of -1 tells HttpExchange that no body follows, which suits a 204.
                exchange.sendResponseHeaders(204, -1);
            }
            exchange.close();
        });
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Stored after the server starts, because the URL needs the port the system assigned.
        PrefsHelper.putString(activity, UpdateManager.SERVER_URL_KEY,
                "http://127.0.0.1:" + server.getAddress().getPort() + "/update");
    }

    @After
    public void stopUpdateServer() {
        server.stop(0);
    }

    /**
     * Checks on channel 1 and collects onStart first, then either the UpdateInfo or the error. The
     * wait loop stops once two results arrive, and the first must be "start 1".
     */
    private void check() throws InterruptedException {
        UpdateManager.getInstance().checkUpdate(activity, 1, new UpdateManager.UpdateListener() {
            @Override
            public void onStart(int fromChannel) {
                results.add("start " + fromChannel);
            }

            @Override
            public void onSuccess(int fromChannel, UpdateInfo updateInfo) {
                results.add(updateInfo);
            }

            @Override
            public void onError(int fromChannel, Throwable e) {
                results.add(e);
            }
        });
        for (int i = 0; i < 500 && results.size() < 2; i++) {
            Thread.sleep(10);
            // Idling the main looper each round lets callbacks posted from the network thread run,
            // so results can grow.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("start 1", results.get(0));
    }

    @Test
    public void newerBuildOnTheServerIsOffered() throws Exception {
        // One above the app's own version code, so the server answers with the update body. The
        // string fields come back exactly as the server sent them.
        latestVersion = AppUtils.getVersionCode(activity) + 1;
        check();
        assertEquals("versionCode=" + AppUtils.getVersionCode(activity), queries.get(0));
        UpdateInfo info = (UpdateInfo) results.get(1);
        assertEquals("6162", info.vivaDownloadUrl);
        assertEquals("3132", info.vivaVersionCode);
    }

    @Test
    public void updateFoundAfterTheActivityFinishedShowsNoDialog() {
        // The activity is finished first, and a success for it must not open any dialog.
        activity.finish();
        new UpdateHelper.UpdateDialogListener(activity).onSuccess(0, new UpdateInfo());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void sameOrOlderBuildOnTheServerGivesNoUpdate() throws Exception {
        // Equal to the app's version, so the server answers 204. The flow should show the
        // no-update toast and dismiss its progress dialog.
        latestVersion = AppUtils.getVersionCode(activity);
        // the manual check as the app starts it: a progress dialog, then the "no update" toast
        UpdateHelper.checkUpdate(activity, 1);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(activity.getString(R.string.no_update_found), ShadowToast.getTextOfLatestToast());
        assertFalse(progress.isShowing());
    }

    @Test
    public void serverErrorIsNotTakenForNoUpdate() throws Exception {
        // Nothing handles this path, so the server answers 404. That failure must produce the
        // check-failed toast, not the no-update one.
        PrefsHelper.putString(activity, UpdateManager.SERVER_URL_KEY,
                "http://127.0.0.1:" + server.getAddress().getPort() + "/missing");
        UpdateHelper.checkUpdate(activity, 1);
        for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(activity.getString(R.string.check_update_fail), ShadowToast.getTextOfLatestToast());
    }
}
