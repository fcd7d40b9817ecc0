/*
 * Robolectric tests for TaskQueue's concurrency cap and start order, run against a RangeServer
 * with five equal 600 KiB files. The gate is closed in setUp and stallAfter stays 0, so every
 * ranged content response stalls before its first byte. Tasks that have started therefore stay
 * active until a test opens the gate. Recorder tracks how many tasks are between onStart and
 * onCompleted at once.
 */
package cn.uc.library.easydownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.uc.library.easydownload.http.DownloadTaskFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TaskQueueTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    RangeServer server;

    class Recorder implements TaskQueue.DownloadListener {
        final List<String> started = Collections.synchronizedList(new ArrayList<>());
        final CountDownLatch done;
        /**
         * active and maxActive change only in the synchronized onStart and onCompleted.
         */
        int active;
        int maxActive;

        Recorder(int tasks) {
            done = new CountDownLatch(tasks);
        }

        @Override
        public synchronized void onStart(String id, Object tag, String mimeType, long fileLength) {
            started.add(id);
            maxActive = Math.max(maxActive, ++active);
        }

        @Override
        public synchronized void onCompleted(String id, Object tag, long downloaded, long fileLength, File file) {
            active--;
            done.countDown();
        }

        @Override
        public void onProgress(String id, Object tag, long downloaded, long totalLength, long bytesPerSecond) {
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
    }

    @Before
    public void setUp() throws Exception {
        System.setProperty("easydownload.report_progress_interval_msec", "50");
        server = new RangeServer();
        server.gate = new CountDownLatch(1);
        for (String id : Arrays.asList("a", "b", "c", "d", "e")) {
            server.files.put("/" + id, RangeServer.randomBytes(600 * 1024));
        }
    }

    @After
    public void tearDown() {
        server.close();
        System.clearProperty("easydownload.report_progress_interval_msec");
    }

    /**
     * Each task downloads /id to a file named id in the temporary folder by way of id.tmp. The
     * other addTask arguments are the same for every call, and the result says whether the task
     * was accepted.
     */
    boolean add(TaskQueue queue, String id, int priority) {
        String path = new File(folder.getRoot(), id).getPath();
        return queue.addTask(id, Collections.singletonList(server.url("/" + id)), path + ".tmp", path,
                null, 1, false, true, priority, null);
    }

    @Test
    public void runsNoMoreTasksThanItsCap() throws Exception {
        Recorder listener = new Recorder(5);
        TaskQueue queue = new TaskQueue(2, new DownloadTaskFactory(1, null), null, listener);
        for (String id : Arrays.asList("a", "b", "c", "d", "e")) {
            assertTrue(add(queue, id, 0));
        }
        // Right after the adds, two tasks run and three wait, matching the cap of 2.
        assertEquals(2, queue.getRunningCount());
        assertEquals(3, queue.getWaitingCount());
        long deadline = System.currentTimeMillis() + 10000;
        // The gate opens only once both running tasks have started, or after 10 seconds.
        while (listener.started.size() < 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }

        server.gate.countDown();
        assertTrue(listener.done.await(30, TimeUnit.SECONDS));

        // No more than two tasks were ever active together, and the queue is empty once all five
        // complete.
        assertEquals(2, listener.maxActive);
        assertEquals(0, queue.getTaskCount());
    }

    @Test
    public void startsHigherPriorityFirstAndRefusesDuplicateIds() throws Exception {
        Recorder listener = new Recorder(4);
        // With a cap of 1, a starts at once. Of the tasks waiting, c at priority 5 goes before b
        // and d at 0, which keep the order they were added in.
        TaskQueue queue = new TaskQueue(1, new DownloadTaskFactory(1, null), null, listener);
        add(queue, "a", 0);
        add(queue, "b", 0);
        add(queue, "c", 5);
        add(queue, "d", 0);
        // A second c is refused even with a higher priority, and the other tasks stay queued.
        assertFalse(add(queue, "c", 9));
        assertTrue(queue.containsTask("d"));

        server.gate.countDown();
        assertTrue(listener.done.await(30, TimeUnit.SECONDS));

        assertEquals(Arrays.asList("a", "c", "b", "d"), listener.started);
    }
}
