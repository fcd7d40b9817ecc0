/*
 * Robolectric tests for DownloadTask and the parts it uses, run against a local RangeServer. Each
 * task test builds a task with the task helper, starts it and blocks on Recorder.await until a
 * terminal callback fires. It then checks the callback record, the final file's bytes and the
 * Range headers the server saw. Server fields set before the start shape each case: a gate and
 * stall point hold segments mid-flight, drops breaks a response, and noRanges forces a whole-file
 * answer. The last three tests exercise BufferPipe, SegmentConfig and UrlList directly.
 */
package cn.uc.library.easydownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cn.uc.library.easydownload.exception.DownloadException;
import cn.uc.library.easydownload.http.DownloadTaskFactory;
import cn.uc.library.easydownload.model.BufferPipe;
import cn.uc.library.easydownload.model.DownloadUrl;
import cn.uc.library.easydownload.model.SegmentConfig;
import cn.uc.library.easydownload.model.UrlList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DownloadTaskTest {

    static final int MIB = 1024 * 1024;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    RangeServer server;
    File tmp;
    File fin;

    /**
     * Callbacks arrive on task threads, so calls is a synchronized list and downloaded and error
     * are volatile for the test thread to read. The latch opens on whichever of complete,
     * cancelled or error comes first.
     */
    static class Recorder implements DownloadTask.Listener {
        final List<String> calls = Collections.synchronizedList(new ArrayList<>());
        final CountDownLatch done = new CountDownLatch(1);
        volatile long downloaded;
        volatile Throwable error;

        @Override
        public void onStart(String mimeType, long fileLength) {
            calls.add("start " + mimeType + " " + fileLength);
        }

        @Override
        public void onProgress(long downloaded, long fileLength, long speed) {
            this.downloaded = downloaded;
        }

        @Override
        public void onComplete(long downloaded, long fileLength, File file) {
            calls.add("complete " + downloaded + " " + file.getName());
            done.countDown();
        }

        @Override
        public void onCancelled(File file) {
            calls.add("cancelled");
            done.countDown();
        }

        @Override
        public void onError(Throwable t) {
            error = t;
            calls.add("error");
            done.countDown();
        }

        void await() throws InterruptedException {
            // Fails the test if no terminal callback arrives within 30 seconds, instead of
            // blocking forever.
            assertTrue("task did not end", done.await(30, TimeUnit.SECONDS));
        }
    }

    @Before
    public void setUp() throws Exception {
        // A 50 ms progress interval keeps downloaded fresh enough for the polling loop in the
        // resume test; tearDown clears it so it does not leak into other tests.
        System.setProperty("easydownload.report_progress_interval_msec", "50");
        server = new RangeServer();
        tmp = new File(folder.getRoot(), "v.mp4.tmp");
        fin = new File(folder.getRoot(), "v.mp4");
    }

    @After
    public void tearDown() {
        server.close();
        System.clearProperty("easydownload.report_progress_interval_msec");
    }

    /**
     * Every task here gets three threads and a config that is deleted once the download ends, so
     * the tests differ only in listener and URLs.
     */
    DownloadTask task(Recorder listener, String... urls) {
        return new DownloadTask.Builder()
                .addUrls(Arrays.asList(urls))
                .setTmpPath(tmp.getPath())
                .setFinalPath(fin.getPath())
                .setMaxThreads(3)
                .setDeleteConfig(true)
                .setFetcherFactory(new DownloadTaskFactory(1, null))
                .setListener(listener)
                .build();
    }

    @Test
    public void downloadsInSegmentsToFinalPath() throws Exception {
        byte[] data = RangeServer.randomBytes(3 * MIB);
        server.files.put("/v.mp4", data);
        Recorder listener = new Recorder();

        task(listener, server.url("/v.mp4")).start();
        listener.await();

        // Exactly two calls are expected. The MIME type comes from the server's Content-Type and
        // the length from the body size, with no cancel or error in between.
        assertEquals(Arrays.asList("start video/mp4 " + data.length, "complete " + data.length + " v.mp4"), listener.calls);
        assertArrayEquals(data, Files.readAllBytes(fin.toPath()));
        assertFalse(tmp.exists());
        File config = new File(tmp.getPath() + ".downloadcfg");
        // the task deletes its config just after it reports completion
        for (int i = 0; i < 100 && config.exists(); i++) {
            Thread.sleep(10);
        }
        assertFalse(config.exists());
        // The server records only responses longer than two bytes. At least three recorded ranges
        // therefore means at least three segment requests, and the first segment spans exactly one
        // MiB, bytes 0 to 1048575.
        assertTrue(server.ranges.toString(), server.ranges.size() >= 3);
        assertTrue(server.ranges.contains("bytes=0-" + (MIB - 1)));
    }

    @Test
    public void stoppedTaskResumesFromSavedSegments() throws Exception {
        byte[] data = RangeServer.randomBytes(3 * MIB);
        server.files.put("/v.mp4", data);
        // Each ranged response pauses once 262144 bytes of it have been sent and stays paused
        // until the gate opens.
        server.stallAfter = 256 * 1024;
        server.gate = new CountDownLatch(1);
        Recorder first = new Recorder();
        DownloadTask stopped = task(first, server.url("/v.mp4"));
        stopped.start();
        long deadline = System.currentTimeMillis() + 20000;
        // Waits until 3 × 262144 = 786432 bytes have arrived, which means all three segments
        // reached their stall point, or until 20 seconds pass.
        while (first.downloaded < 3 * server.stallAfter && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        // The task is cancelled while every segment is still stalled; opening the gate afterwards
        // releases the server handlers that wait on it.
        stopped.cancel();
        server.gate.countDown();
        first.await();
        while (stopped.isRunning()) {
            // the segment config is saved after onCancelled
            Thread.sleep(10);
        }
        assertEquals("cancelled", first.calls.get(first.calls.size() - 1));
        assertTrue(new File(tmp.getPath() + ".downloadcfg").exists());

        // The second run has no stall, and clearing ranges leaves only the requests made by the
        // resumed task.
        server.gate = null;
        server.ranges.clear();
        Recorder second = new Recorder();
        task(second, server.url("/v.mp4")).start();
        second.await();

        assertArrayEquals(data, Files.readAllBytes(fin.toPath()));
        long requested = 0;
        // Each range is "bytes=from-to", and none may start at 0. Their sizes must add up to at
        // most 3145728 - 786432 = 2359296 bytes, so bytes saved by the first run are not fetched
        // again.
        for (String range : server.ranges) {
            String[] bounds = range.substring("bytes=".length()).split("-");
            assertFalse(range, bounds[0].equals("0"));
            requested += Long.parseLong(bounds[1]) + 1 - Long.parseLong(bounds[0]);
        }
        assertTrue("requested " + requested, requested <= data.length - 3 * server.stallAfter);
    }

    @Test
    public void brokenSegmentIsFetchedAgainFromItsOffset() throws Exception {
        byte[] data = RangeServer.randomBytes(3 * MIB);
        server.files.put("/v.mp4", data);
        server.stallAfter = 256 * 1024;
        // One non-probe response breaks off after 256 KiB. The task must request the rest of that
        // segment from where it stopped, bytes 262144 to 1048575, and still complete.
        server.drops.set(1);
        Recorder listener = new Recorder();

        task(listener, server.url("/v.mp4")).start();
        listener.await();

        // The assertion message shows the recorded error, if any, when the last call is not the
        // expected completion.
        assertEquals(String.valueOf(listener.error), "complete " + data.length + " v.mp4", listener.calls.get(listener.calls.size() - 1));
        assertArrayEquals(data, Files.readAllBytes(fin.toPath()));
        assertTrue(server.ranges.toString(), server.ranges.contains("bytes=" + 256 * 1024 + "-" + (MIB - 1)));
    }

    @Test
    public void failingUrlFallsBackToTheNextOne() throws Exception {
        byte[] data = RangeServer.randomBytes(MIB);
        server.files.put("/v.mp4", data);
        Recorder listener = new Recorder();

        // The first URL answers 404, so the file can only come from the second.
        task(listener, server.url("/missing.mp4"), server.url("/v.mp4")).start();
        listener.await();

        assertArrayEquals(data, Files.readAllBytes(fin.toPath()));

        // a later url that answers without ranges is read in one piece
        assertTrue(fin.delete());
        server.noRanges = true;
        Recorder single = new Recorder();
        task(single, server.url("/missing.mp4"), server.url("/v.mp4")).start();
        single.await();

        assertEquals(String.valueOf(single.error), "complete " + data.length + " v.mp4", single.calls.get(single.calls.size() - 1));
        assertArrayEquals(data, Files.readAllBytes(fin.toPath()));
    }

    @Test
    public void taskWithoutListenerStillEndsInTheFinalFile() throws Exception {
        byte[] data = RangeServer.randomBytes(MIB);
        server.files.put("/v.mp4", data);

        // With no listener there is no latch, so the test waits on the task's future for up to 30
        // seconds.
        DownloadTask task = task(null, server.url("/v.mp4"));
        task.start();
        task.future.get(30, TimeUnit.SECONDS);

        assertArrayEquals(data, Files.readAllBytes(fin.toPath()));
        assertFalse(tmp.exists());
        assertFalse(new File(tmp.getPath() + ".downloadcfg").exists());
    }

    @Test
    public void failedRenameIsReportedAsError() throws Exception {
        byte[] data = RangeServer.randomBytes(MIB);
        server.files.put("/v.mp4", data);
        Recorder listener = new Recorder();
        DownloadTask task = task(listener, server.url("/v.mp4"));
        // a folder now holds the final path, so the finished file cannot be moved there
        assertTrue(new File(fin, "clip").mkdirs());

        task.start();
        listener.await();

        // The download itself finished, so the complete data is left at the temporary path while
        // the task reports an error.
        assertEquals("error", listener.calls.get(listener.calls.size() - 1));
        assertArrayEquals(data, Files.readAllBytes(tmp.toPath()));
    }

    @Test
    public void serverWithoutRangesIsReadInOnePiece() throws Exception {
        byte[] data = RangeServer.randomBytes(3 * MIB);
        server.files.put("/v.mp4", data);
        // The server ignores Range headers and answers 200 with the whole body.
        server.noRanges = true;
        Recorder listener = new Recorder();

        task(listener, server.url("/v.mp4")).start();
        listener.await();

        assertEquals(String.valueOf(listener.error), "complete " + data.length + " v.mp4", listener.calls.get(listener.calls.size() - 1));
        assertArrayEquals(data, Files.readAllBytes(fin.toPath()));
    }

    @Test
    public void serverErrorReachesErrorCallback() throws Exception {
        Recorder listener = new Recorder();

        task(listener, server.url("/missing.mp4")).start();
        listener.await();

        // A 404 on the only URL gives a single error callback, no start, a DownloadException and
        // no final file.
        assertEquals(Collections.singletonList("error"), listener.calls);
        assertTrue(listener.error instanceof DownloadException);
        assertFalse(fin.exists());
    }

    @Test
    public void namesFileFromContentDispositionOrUrl() throws Exception {
        byte[] data = RangeServer.randomBytes(1000);
        server.files.put("/dir/v.mp4", data);
        // Each case pairs a Content-Disposition file name with the name expected on disk. The
        // parent-directory prefix is dropped, and the 152-character name is cut to its first 140
        // characters. With no header, the name comes from the URL's last path segment. No final
        // path is set, so the file is looked for in the temporary file's folder.
        String longName = "a." + String.join("", Collections.nCopies(150, "b"));
        String[][] cases = {{"../clip.mp4", "clip.mp4"}, {longName, longName.substring(0, 140)}, {null, "v.mp4"}};
        for (String[] c : cases) {
            server.headers.clear();
            if (c[0] != null) {
                server.headers.put("Content-Disposition", "attachment; filename=\"" + c[0] + "\"");
            }
            Recorder listener = new Recorder();
            new DownloadTask.Builder()
                    .addUrls(Collections.singletonList(server.url("/dir/v.mp4")))
                    .setTmpPath(tmp.getPath())
                    .setFetcherFactory(new DownloadTaskFactory(1, null))
                    .setListener(listener)
                    .build()
                    .start();
            listener.await();

            assertArrayEquals(c[1], data, Files.readAllBytes(new File(folder.getRoot(), c[1]).toPath()));
        }
    }

    @Test
    public void failedPipeStillStopsAndWakesEveryTaker() throws Exception {
        // The pipe runs on its own thread. Its first task signals inTask, holds until go opens,
        // then throws an IOException.
        BufferPipe pipe = BufferPipe.create(0, 16);
        CountDownLatch inTask = new CountDownLatch(1);
        CountDownLatch go = new CountDownLatch(1);
        new Thread(pipe).start();
        pipe.submit(() -> {
            inTask.countDown();
            try {
                go.await();
            } catch (InterruptedException e) {
                return;
            }
            throw new java.io.IOException("disk full");
        });
        inTask.await();
        List<Object> taken = Collections.synchronizedList(new ArrayList<>());
        // Two threads block in take at once, and each records either the string form of what it
        // got or the Throwable thrown.
        Thread[] takers = new Thread[2];
        for (int i = 0; i < takers.length; i++) {
            takers[i] = new Thread(() -> {
                try {
                    taken.add(String.valueOf(pipe.take()));
                } catch (Throwable t) {
                    taken.add(t);
                }
            });
            takers[i].start();
        }
        // A second task is queued behind the failing one, so the queue is not empty when the first
        // task throws.
        pipe.submit(() -> { });
        Thread stopper = new Thread(pipe::shutdown);
        stopper.start();
        // both takers wait for a buffer, shutdown waits for its stop task queued behind the others
        for (Thread t : new Thread[] {takers[0], takers[1], stopper}) {
            while (t.getState() != Thread.State.WAITING) {
                Thread.sleep(10);
            }
        }
        // Releasing go makes the first task throw. Shutdown must then return within 5 seconds, and
        // each taker must get null, not an exception.
        go.countDown();

        stopper.join(5000);
        takers[0].join(5000);
        takers[1].join(5000);
        assertFalse("shutdown still waits for its stop task", stopper.isAlive());
        assertEquals(Arrays.asList("null", "null"), taken);
    }

    @Test
    public void damagedConfigStartsOverAndResetKeepsTheCap() throws Exception {
        File cfg = new File(folder.getRoot(), "v.mp4.tmp.downloadcfg");
        // a save broken off after two bytes
        Files.write(cfg.toPath(), new byte[] {1, 2});
        // A two-byte file cannot hold a saved length, so the config opens with the length unknown.
        SegmentConfig config = new SegmentConfig(cfg.getPath(), 3, false);
        assertFalse(config.isLengthKnown());
        config.setFileLength(3000);
        config.setMultiSegment(true);
        // Three 1000-byte segments cover the 3000-byte file, and close writes them out.
        for (int i = 0; i < 3; i++) {
            config.acquireSegment(1000);
        }
        config.close();

        // a damaged record fails the checksum, and the next start allocates from offset 0
        byte[] bytes = Files.readAllBytes(cfg.toPath());
        // Flipping one bit of byte 40 damages a saved record.
        bytes[40] ^= 1;
        Files.write(cfg.toPath(), bytes);
        config = new SegmentConfig(cfg.getPath(), 3, false);
        assertFalse(config.isLengthKnown());
        config.setFileLength(3000);
        config.setMultiSegment(true);
        // The damaged config started over, so the first segment again starts at 0 and ends at
        // 1000, its start plus the requested size.
        SegmentConfig.SegmentInfo first = config.acquireSegment(1000);
        assertEquals(0, first.startOffset);
        assertEquals(1000, first.endOffset);

        // a reset to 40 segments keeps the 30 records the config can hold
        config.reset(40);
        config.setFileLength(3000);
        config.setMultiSegment(true);
        // Thirty 10-byte segments use only 300 of the 3000 bytes, so the null on the next request
        // comes from the record cap, not from the file's end.
        for (int i = 0; i < 30; i++) {
            assertNotNull(config.acquireSegment(10));
        }
        assertNull(config.acquireSegment(10));
        config.close();
    }

    @Test
    public void urlsOfTwoHostsOnOneAddressStayApart() throws Exception {
        // Both hosts refer to the loopback address. Removing the by-address entry must leave the
        // by-name one, and nextUrl returns that same instance.
        DownloadUrl byName = new DownloadUrl(new URL("http://localhost/v.mp4"));
        DownloadUrl byAddress = new DownloadUrl(new URL("http://127.0.0.1/v.mp4"));
        UrlList urls = new UrlList();
        urls.addUrl(byName);
        urls.addUrl(byAddress);

        urls.removeUrl(byAddress);

        assertSame(byName, urls.nextUrl());
    }
}
