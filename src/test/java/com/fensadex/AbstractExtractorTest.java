/*
 * Runs FeedParser against a local HTTP server to show that extract fetches the page only when it
 * is given no HTML, and that failures are reported to the installed Logger together with the URL.
 * The server records each request line, and a Logger stub collects the URLs passed to
 * logExceptionFor. The logger is static state in Logs, so it is cleared after every test.
 */
package com.fensadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.fensadex.site.FeedParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AbstractExtractorTest {

    /**
     * Logs holds the logger statically, so without this the capturing stub would stay installed
     * for later tests in the same JVM.
     */
    @After
    public void resetLogger() {
        Logs.setLogger(null);
    }

    @Test
    public void fetchesThePageOnlyWithoutHtmlAndReportsFailuresForTheUrl() throws IOException {
        List<String> requests = new ArrayList<>();
        // Port 0 lets the OS pick a free port, which is read back through getAddress when the URL
        // is built.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            byte[] page = "<html><head><title>Clip</title></head><body></body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(page);
            }
        });
        server.start();
        List<String> failedUrls = new ArrayList<>();
        Logs.setLogger(new Logger() {
            @Override public void logExceptionFor(Throwable error, String url) { failedUrls.add(url); }
            @Override public void logException(Throwable error) { }
            @Override public void log(String event, String... params) { }
        });
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/feed/1";
            Extractor extractor = new FeedParser();

            // HTML is supplied here, so no request may reach the server; the return value is not
            // checked.
            extractor.extract(null, url, "<html><body></body></html>");
            assertEquals(0, requests.size());

            // Null HTML forces a GET of the URL itself, and the served page yields no result, so
            // extract returns null.
            assertNull(extractor.extract(null, url, null));
            assertEquals("GET /feed/1", requests.get(0));
            // Two failures are logged across the two calls, and the second one carries the URL
            // that was fetched.
            assertEquals(2, failedUrls.size());
            assertEquals(url, failedUrls.get(1));
        } finally {
            // Runs even when an assertion fails; stop(0) shuts the server down without waiting for
            // open exchanges.
            server.stop(0);
        }
    }
}
