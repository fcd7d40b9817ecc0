/*
 * Runs DownloadRegistry against a real FusionDownloadService in this process and a local
 * RangeServer. setUp grants storage, starts the server, reports Wi-Fi as connected and creates the
 * service. Each test then registers a binder through bind() before any other DownloadRegistry
 * call, and tearDown destroys the service and closes the server. The tests cover a call marshalled
 * through parcels, a download started by a task event, and cancellation when Wi-Fi is lost.
 */
package io.belnetia.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import cn.uc.android.library.easydownload.event.CancelEvent;
import cn.uc.android.library.easydownload.model.DownloadTask;
import cn.uc.library.easydownload.RangeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadRegistryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    Application app;
    RangeServer server;
    ServiceController<FusionDownloadService> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        server = new RangeServer();
        setWifi(true);
        controller = Robolectric.buildService(FusionDownloadService.class).create();
    }

    @After
    public void tearDown() {
        controller.destroy();
        server.close();
    }

    void setWifi(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        // The newInstance arguments are the detailed state, type Wi-Fi, subtype 0, available, and
        // connected as given.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected));
    }

    void bind(IBinder binder) {
        Intent intent = new Intent(app, FusionDownloadService.class);
        // The binder is registered for this exact intent first, so a bind made during init
        // receives it; the idle then runs the connection callbacks posted to the main looper.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, FusionDownloadService.class), binder);
        DownloadRegistry.init(app);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void synchronousCallCrossesParcels() throws Exception {
        IBinder stub = controller.get().onBind(new Intent());
        // hides the local interface, so calls and results are marshalled as between processes
        bind(new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return null;
            }

            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Each transaction is handed to the real stub, which unmarshals the call, runs it
                // and writes the reply parcel.
                return stub.transact(code, data, reply, flags);
            }
        });

        // The call runs on a worker thread and waits at most 10 s, so a hang fails the test
        // instead of blocking it. A total of 0 means no tasks are known yet.
        Future<DownloadTask> stats = Executors.newSingleThreadExecutor()
                .submit(() -> DownloadRegistry.getDownloader().getStats());

        assertEquals(0, stats.get(10, TimeUnit.SECONDS).total);
    }

    @Test
    public void taskEventDownloadsToFinalPath() throws Exception {
        bind(controller.get().onBind(new Intent()));
        // 600 KiB of random bytes, 614,400 in all, served at /u.apk by the range server.
        byte[] data = RangeServer.randomBytes(600 * 1024);
        server.files.put("/u.apk", data);
        File fin = new File(folder.getRoot(), "u.apk");

        // The task event names an id, the source URL, a .tmp working path and the final path; the
        // test watches only the final path.
        DownloadRegistry.getTaskEventListener().onTaskEvent("u1", server.url("/u.apk"), fin.getPath() + ".tmp", fin.getPath());

        // Polls every 20 ms for up to 30 s; the byte comparison then shows that the whole body
        // reached the final path.
        long deadline = System.currentTimeMillis() + 30000;
        while (!fin.exists() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertArrayEquals(data, Files.readAllBytes(fin.toPath()));
    }

    @Test
    public void losingWifiStopsRunningDownloads() throws Exception {
        bind(controller.get().onBind(new Intent()));
        BlockingQueue<CancelEvent> cancelled = new ArrayBlockingQueue<>(10);
        // Registers cancelled::add under "d_cancel"; the queue collects the CancelEvents the test
        // waits for below.
        DownloadRegistry.request("d_cancel", cancelled::add);
        server.files.put("/v.mp4", RangeServer.randomBytes(600 * 1024));
        // The closed gate holds back the server's response, so the task is still running when
        // Wi-Fi drops. The loop waits until a range request has reached the server.
        server.gate = new CountDownLatch(1);
        File fin = new File(folder.getRoot(), "v.mp4");
        DownloadRegistry.getDownloader().addTask("t1", server.url("/v.mp4"), fin.getPath() + ".tmp", fin.getPath(),
                null, 1, false, 0, "Title", null, 0, null);
        long deadline = System.currentTimeMillis() + 10000;
        while (server.ranges.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }

        setWifi(false);
        // The connectivity broadcast is delivered through the main looper, hence the idle. Only
        // then is the gate opened, releasing the held response.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        server.gate.countDown();

        CancelEvent event = cancelled.poll(10, TimeUnit.SECONDS);
        assertNotNull(event);
        // The event must name t1, the task added above.
        assertEquals("t1", event.taskId);
    }
}
