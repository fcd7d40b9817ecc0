/*
 * Covers HttpUtils: reading a stream's length from a local server's response header, formatting
 * byte counts, the regex lookup helpers, isEmpty, and evaluateScript. evaluateScript must run its
 * JavaScript on the main thread while the calling worker waits for the answer. The last test
 * drives the Robolectric main looper by hand, so that the waiting worker can receive its result.
 */
package com.fensadex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpUtilsTest {

    @Test
    public void sizeOfAStreamComesFromItsAnnouncedLength() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/v.mp4", exchange -> {
            // 3 * 1048576 + 524288 = 3670016 bytes, announced as a fixed length through
            // sendResponseHeaders.
            byte[] body = new byte[3 * 1024 * 1024 + 512 * 1024];
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/v.mp4";
            long length = HttpUtils.getContentLength(HttpUtils.openConnection(url));
            assertEquals(3 * 1024 * 1024 + 512 * 1024, length);
            // 3670016 / 1048576 = 3.5, so the text starts with "3.5" whatever unit follows it.
            assertTrue(HttpUtils.formatSize(length).startsWith("3.5"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void sizesAreCutAfterOneDecimal() {
        // 1048575 bytes is 1023.999 KiB; rounding would give 1024.0, so expecting "1023.9" shows
        // the value is cut after one decimal, not rounded.
        assertTrue(HttpUtils.formatSize(1024 * 1024 - 1).startsWith("1023.9"));
    }

    @Test
    public void regexHelpers() {
        // The result compares equal to a set, so the repeated 720 counts once.
        assertEquals(new HashSet<>(Arrays.asList("720", "1080")),
                HttpUtils.findAllGroups("q=720;q=1080;q=720", "q=(\\d+)", 1));
        assertEquals("1080", HttpUtils.matchGroupByRegex("a q=1080 b", "q=(\\d+)", 1));
        assertNull(HttpUtils.matchGroupByRegex("none", "q=(\\d+)", 1));
        assertNull(HttpUtils.findMatcher("none", "q=(\\d+)"));
        // The returned matcher has already found its first match, here at index 2 where "q=1"
        // begins.
        assertEquals(2, HttpUtils.findMatcher("a q=1", "q=(\\d+)").start());
        assertTrue(HttpUtils.isEmpty(null));
        assertTrue(HttpUtils.isEmpty(""));
        // A single space counts as not empty, so no trimming takes place.
        assertFalse(HttpUtils.isEmpty(" "));
    }

    @Test
    public void scriptResultComesBackFromTheMainThread() throws InterruptedException {
        AtomicReference<String> evaluated = new AtomicReference<>();
        // The override checks which thread calls it, records the script and answers at once with a
        // JSON-quoted string.
        WebView webView = new WebView(RuntimeEnvironment.getApplication()) {
            @Override
            public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
                assertEquals(Looper.getMainLooper().getThread(), Thread.currentThread());
                evaluated.set(script);
                resultCallback.onReceiveValue("\"deciphered\"");
            }
        };
        AtomicReference<String> result = new AtomicReference<>();
        // evaluateScript is called from a worker because the assertion inside evaluateJavascript
        // requires the call to arrive on the main looper's thread.
        Thread worker = new Thread(() -> result.set(HttpUtils.evaluateScript(webView, "decipher", "sig", "function decipher(s){}")));
        worker.start();
        // The main looper runs queued work only when idled, so the loop idles it in 10 ms slices
        // until the worker returns.
        while (worker.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            worker.join(10);
        }
        // The raw callback value reaches the caller unchanged, quotes included.
        assertEquals("\"deciphered\"", result.get());
        String script = evaluated.get();
        // The built script contains the function name, then the argument, then the function
        // source, in that order.
        assertTrue(script.indexOf("decipher") < script.indexOf("sig"));
        assertTrue(script.indexOf("sig") < script.indexOf("function decipher(s){}"));
    }
}
