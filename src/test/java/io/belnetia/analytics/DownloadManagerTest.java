/*
 * Runs a whole download through DownloadManager against a local RangeServer that serves random
 * bytes. setUp creates the download service, makes bindService calls for its intent receive that
 * service's binder, and then initialises the pieces in a fixed order. The test subscribes to
 * registry events and requests format index 1. It then checks the created task's id, title, URL,
 * output path and extended data, waits for completion and compares the written file with the
 * served bytes.
 */
package io.belnetia.analytics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import cn.uc.android.library.easydownload.storage.DownloadTask;
import cn.uc.library.easydownload.RangeServer;
import cn.uc.library.easydownload.speed.FileUtils;
import com.fensadex.VideoFormat;
import com.fensadex.VideoInfo;
import com.google.gson.Gson;
import io.belnetia.db.CacheDatabase;
import io.belnetia.download.DownloadRegistry;
import io.belnetia.download.FusionDownloadService;
import io.belnetia.util.StorageDirs;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadManagerTest {
    private RangeServer server;
    private ServiceController<FusionDownloadService> service;

    @Before
    public void setUp() throws Exception {
        // as MainApplication starts them: the engine's service, the registry, the retry store, the tracker
        Application app = RuntimeEnvironment.getApplication();
        // Writing into the primary storage directory requires this permission, which is granted
        // through the shadow.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        server = new RangeServer();
        service = Robolectric.buildService(FusionDownloadService.class).create();
        Intent intent = new Intent(app, FusionDownloadService.class);
        // A bind to this intent returns the binder of the service created above, so engine code
        // that binds reaches that live instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, FusionDownloadService.class), service.get().onBind(new Intent()));
        DownloadRegistry.init(app);
        // Idling runs anything that init queued on the main looper before the database and the
        // manager start.
        shadowOf(Looper.getMainLooper()).idle();
        CacheDatabase.init(app);
        DownloadManager.init(app);
    }

    @After
    public void tearDown() {
        // Destroying the service and closing the server keep one test's download engine and port
        // from reaching the next test.
        service.destroy();
        server.close();
    }

    @Test
    public void downloadEnqueuesTheChosenFormatUnderItsTaskIdAndPath() throws Exception {
        byte[] data = RangeServer.randomBytes(300 * 1024);
        server.files.put("/clip.mp4", data);
        VideoInfo info = new VideoInfo("https://example.com/watch", "My Clip", null);
        // Format 0 points at a path the server does not have, so requesting index 1 must pick the
        // second format and not the first.
        info.detailList.add(new VideoFormat().setUrls(new String[]{server.url("/missing.mp4")}).setQuality("360p"));
        info.detailList.add(new VideoFormat().setUrls(new String[]{server.url("/clip.mp4")}).setQuality("720p")
                .setSize("300K").setContainer("mp4"));
        BlockingQueue<DownloadTask> created = new ArrayBlockingQueue<>(5);
        BlockingQueue<String> completed = new ArrayBlockingQueue<>(5);
        // "d_t_create" listeners receive each new DownloadTask, and "d_pmgr_st" listeners receive
        // progress stats, where completed equal to 1 marks the end; the queues carry results from
        // engine threads to the test thread.
        DownloadRegistry.request("d_t_create", (DownloadTask task) -> created.add(task));
        DownloadRegistry.request("d_pmgr_st", (cn.uc.android.library.easydownload.model.DownloadTask stats) -> {
            if (stats.completed == 1) {
                completed.add("done");
            }
        });

        DownloadManager.getInstance().downloadWithParams(info, 1, new TaskParams(true));

        // The id is the hash of title, quality, size and format index joined together, here "My
        // Clip720p300K1"; changing any of them changes both the id and the file name.
        String taskId = FileUtils.hash("My Clip" + "720p" + "300K" + 1);
        DownloadTask task = created.poll(10, TimeUnit.SECONDS);
        assertEquals(taskId, task.taskId);
        assertEquals("My Clip", task.title);
        assertEquals(server.url("/clip.mp4"), task.getUrls().get(0));
        // The file name is the title, an underscore, the first 8 characters of the id, and the
        // container as the extension.
        File expected = new File(StorageDirs.getPrimaryDir(), "My Clip_" + taskId.substring(0, 8) + ".mp4");
        assertEquals(expected.getPath(), task.finalOutputFilePath);
        // The TaskParams passed to downloadWithParams travel as JSON in extendedData.
        assertTrue(new Gson().fromJson(task.extendedData, TaskParams.class).fastDownload);
        // The 30 seconds give the engine time to fetch all 300 KiB before the bytes are compared.
        assertEquals("done", completed.poll(30, TimeUnit.SECONDS));
        assertArrayEquals(data, Files.readAllBytes(expected.toPath()));
    }
}
