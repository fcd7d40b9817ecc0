/*
 * Serves test data over HTTP on a free loopback port. Tests fill files and headers and set the
 * public flags before starting a download. handle runs on a cached pool, so requests are served in
 * parallel; it reads those fields per request and records what it sent in ranges and contentBytes
 * for the test to check. close releases any waiting handler before stopping the server and the
 * pool.
 */
package cn.uc.library.easydownload;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Test helper: an HTTP server on 127.0.0.1 serving byte arrays by path, with Range requests.
 * A path without content answers 404. When a gate is set, every ranged content response stalls
 * after {@code stallAfter} bytes until the gate opens.
 */
public class RangeServer implements Closeable {

    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /**
     * Holds the Range header of each non-probe response, or null when the body was sent whole; it
     * is synchronized because handlers run on pool threads.
     */
    public final List<String> ranges = Collections.synchronizedList(new ArrayList<>());
    public final AtomicLong contentBytes = new AtomicLong();
    /**
     * These are set on every found-file response after Content-Type, so an entry here can replace
     * it.
     */
    public final Map<String, String> headers = new ConcurrentHashMap<>();
    public volatile CountDownLatch gate;
    public volatile long stallAfter;
    /** Content responses that break off after stallAfter bytes. */
    public final AtomicInteger drops = new AtomicInteger();
    /** Answers every request whole, as a server without Range support. */
    public volatile boolean noRanges;

    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    public RangeServer() throws IOException {
        // Port 0 lets the system choose a free port, which url reads back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    public static byte[] randomBytes(int size) {
        byte[] data = new byte[size];
        // Seeding with the size makes equal sizes give equal bytes on every call.
        new Random(size).nextBytes(data);
        return data;
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] data = files.get(exchange.getRequestURI().getPath());
        if (data == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        int from = 0;
        int to = data.length - 1;
        String range = noRanges ? null : exchange.getRequestHeaders().getFirst("Range");
        if (range != null) {
            // Parses "bytes=from-to". An open end such as "bytes=100-" leaves to at the last byte,
            // and an end past the data is clamped, so "bytes=0-5000" on 3000 bytes serves 0 to
            // 2999.
            String[] bounds = range.substring("bytes=".length()).split("-");
            from = Integer.parseInt(bounds[0]);
            if (bounds.length > 1) {
                to = Math.min(Integer.parseInt(bounds[1]), to);
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        }
        exchange.getResponseHeaders().set("Content-Type", "video/mp4");
        for (Map.Entry<String, String> header : headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        exchange.sendResponseHeaders(range != null ? 206 : 200, to - from + 1);
        // Responses of one or two bytes, such as "bytes=0-0", count as probes: they are not
        // recorded, counted, dropped or stalled.
        boolean probe = to - from < 2;
        if (!probe) {
            ranges.add(range);
        }
        // Each non-probe response decrements drops, and only those that saw it above 0 break off.
        boolean drop = !probe && drops.getAndDecrement() > 0;
        try (OutputStream out = exchange.getResponseBody()) {
            CountDownLatch gate = this.gate;
            for (int pos = from; pos <= to; ) {
                int len = Math.min(16384, to + 1 - pos);
                // Checks happen at 16384-byte chunk boundaries, so a stall or drop starts at the
                // first boundary at or past stallAfter; 262144 is exactly the sixteenth. The
                // IllegalStateException escapes the catch below, which handles only IOException
                // and InterruptedException.
                if (drop && pos - from >= stallAfter) {
                    out.flush();
                    throw new IllegalStateException("dropped");
                }
                if (gate != null && range != null && !probe && pos - from >= stallAfter) {
                    out.flush();
                    gate.await(20, TimeUnit.SECONDS);
                    // Clearing the local copy makes each response wait at most once, and for no
                    // more than 20 seconds.
                    gate = null;
                }
                out.write(data, pos, len);
                if (!probe) {
                    contentBytes.addAndGet(len);
                }
                pos += len;
            }
        } catch (IOException | InterruptedException e) {
            // the client went away
        }
        exchange.close();
    }

    @Override
    public void close() {
        // Opening the gate first lets stalled handlers finish instead of waiting out their 20
        // seconds.
        if (gate != null) {
            gate.countDown();
        }
        server.stop(0);
        pool.shutdownNow();
    }
}
