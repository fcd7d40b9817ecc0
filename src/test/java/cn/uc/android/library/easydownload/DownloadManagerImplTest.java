/*
 * Tests DownloadManagerImpl with a real EasyDownloader against a local RangeServer that serves 700
 * KB of random bytes, and checks that tasks and their state carry over to fresh manager instances.
 * Completions come from a downloader listener, and task lists from the "d_all_load" message sent
 * through LocalMessageDispatcher. Both go into blocking queues, so the test waits for background
 * work with timeouts. Each download writes v.mp4.tmp and ends as v.mp4 in a temporary folder.
 */
package cn.uc.android.library.easydownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.uc.android.library.easydownload.storage.AppPreferences;
import cn.uc.android.library.easydownload.storage.DownloadTask;
import cn.uc.android.library.easydownload.storage.DownloadTaskDatabase;
import cn.uc.android.library.easyipc.LocalMessageDispatcher;
import cn.uc.library.easydownload.RangeServer;
import cn.uc.library.easydownload.TaskQueue;
import cn.uc.library.easydownload.http.DownloadTaskFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadManagerImplTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    Application app;
    RangeServer server;
    /**
     * Random content means any wrong or missing range fails the byte comparison.
     */
    byte[] data = RangeServer.randomBytes(700 * 1024);
    File tmp;
    File fin;
    /**
     * Capacity 10; add throws if more than ten items wait unconsumed.
     */
    final BlockingQueue<String> completions = new ArrayBlockingQueue<>(10);
    final BlockingQueue<Object> loads = new ArrayBlockingQueue<>(10);

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        server = new RangeServer();
        server.files.put("/v.mp4", data);
        tmp = new File(folder.getRoot(), "v.mp4.tmp");
        fin = new File(folder.getRoot(), "v.mp4");
        LocalMessageDispatcher.getInstance().setRemoteListener(null);
        // Keeps only the payloads of "d_all_load" messages, which loadTasks waits on.
        LocalMessageDispatcher.getInstance().setMessageListener((method, args) -> {
            if ("d_all_load".equals(method)) {
                loads.add(args);
            }
        });
    }

    @After
    public void tearDown() {
        // The dispatcher is a shared instance, so a no-op listener keeps later messages out of
        // this test's queue.
        LocalMessageDispatcher.getInstance().setMessageListener((method, args) -> { });
        server.close();
    }

    DownloadManagerImpl newManager() {
        EasyDownloader downloader = new EasyDownloader(app, new DownloadTaskFactory(1, null), 3);
        DownloadManagerImpl manager = new DownloadManagerImpl(app, downloader);
        // Only onCompleted is recorded, as "id downloaded name", so one string comparison checks
        // the id, the length and the final file.
        downloader.addListener(new TaskQueue.DownloadListener() {
            @Override
            public void onCompleted(String id, Object tag, long downloaded, long fileLength, File file) {
                completions.add(id + " " + downloaded + " " + file.getName());
            }

            @Override
            public void onProgress(String id, Object tag, long downloaded, long totalLength, long bytesPerSecond) {
            }

            @Override
            public void onStart(String id, Object tag, String mimeType, long fileLength) {
            }

            @Override
            public void onCancelled(String id, Object tag, File file) {
            }

            @Override
            public void onAdded(String id) {
            }

            @Override
            public void onFailed(String id, Object tag, Throwable e) {
            }
        });
        return manager;
    }

    void addTask(DownloadManagerImpl manager) {
        // Always the same id t1 and the same paths, so repeated adds within a test refer to one
        // task.
        manager.addTask("t1", server.url("/v.mp4"), tmp.getPath(), fin.getPath(), null,
                3, false, 0, "Title", "icon", 0, "extra");
    }

    @SuppressWarnings("unchecked")
    List<DownloadTask> loadTasks(DownloadManagerImpl manager) throws InterruptedException {
        // The list arrives asynchronously through the message listener; poll waits up to 10 s and
        // returns null on timeout.
        manager.loadTasks();
        return (List<DownloadTask>) loads.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void taskListSurvivesNewManager() throws Exception {
        DownloadManagerImpl first = newManager();
        addTask(first);
        // 30 s gives the full 700 KB transfer time to finish.
        assertEquals("t1 " + data.length + " v.mp4", completions.poll(30, TimeUnit.SECONDS));
        assertArrayEquals(data, Files.readAllBytes(fin.toPath()));

        // A new manager with its own downloader, so the task must be read back from storage.
        DownloadManagerImpl second = newManager();
        List<DownloadTask> tasks = loadTasks(second);
        assertEquals(1, tasks.size());
        DownloadTask task = tasks.get(0);
        assertEquals("t1", task.taskId);
        assertEquals("Title", task.title);
        assertEquals(3, task.state);
        assertEquals(data.length, task.fileLength);
        assertEquals(data.length, task.downloadedBytes);
        assertEquals(fin.getAbsolutePath(), task.finalOutputFilePath);
        assertEquals(server.url("/v.mp4"), task.getUrls().get(0));
        assertEquals(1, second.getStats().completed);
        assertEquals(1, second.getStats().total);

        // a completed task added again reports completion without downloading
        server.ranges.clear();
        addTask(second);
        assertEquals("t1 " + data.length + " v.mp4", completions.poll(10, TimeUnit.SECONDS));
        assertTrue(server.ranges.isEmpty());
    }

    @Test
    public void removeTaskOnAFreshManagerDeletesRowAndFiles() throws Exception {
        addTask(newManager());
        completions.poll(30, TimeUnit.SECONDS);
        assertTrue(fin.exists());

        // A manager that never added the task still removes it, deleting the final file as well as
        // the stored row.
        newManager().removeTask("t1");

        assertFalse(fin.exists());
        assertTrue(loadTasks(newManager()).isEmpty());
    }

    @Test
    public void restoreRestartsInterruptedTasksOnlyOnWifi() throws Exception {
        // A task row built by hand with state 2 and written straight into the database, bypassing
        // the manager.
        DownloadTask interrupted = new DownloadTask();
        interrupted.taskId = "t1";
        interrupted.setUrls(Collections.singletonList(server.url("/v.mp4")));
        interrupted.tmpOutputFilePath = tmp.getPath();
        interrupted.finalOutputFilePath = fin.getPath();
        interrupted.state = 2;
        new DownloadTaskDatabase(app).insertTask(interrupted);
        AppPreferences.putBoolean(app, "use_db", true);

        // With the default emulated network the task is not restarted, and its stored state
        // becomes 0.
        newManager().restoreTasks();
        assertEquals(0, loadTasks(newManager()).get(0).state);

        // a device without a Wi-Fi interface has no Wi-Fi network info
        new DownloadTaskDatabase(app).updateTask(interrupted);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        newManager().restoreTasks();
        assertEquals(0, loadTasks(newManager()).get(0).state);

        new DownloadTaskDatabase(app).updateTask(interrupted);
        // Only with connected Wi-Fi info does restoreTasks resume the download, which then
        // completes with the full content.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        newManager().restoreTasks();

        assertEquals("t1 " + data.length + " v.mp4", completions.poll(30, TimeUnit.SECONDS));
        assertArrayEquals(data, Files.readAllBytes(fin.toPath()));
    }
}
