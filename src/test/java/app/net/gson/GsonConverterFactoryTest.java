/*
 * Tests the package's own GsonConverterFactory against a real loopback HTTP server. Each test sets
 * the reply text, makes one Retrofit call through the factory, then checks what the server
 * received and what the call returned. The handler stores the last request's body and Content-Type
 * in fields that the assertions read after execute() returns.
 */
package app.net.gson;

import static org.junit.Assert.assertEquals;

import com.example.xcaller.entity.PhoneNumber;
import com.example.xcaller.entity.UpLoadResult;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.POST;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GsonConverterFactoryTest {
    /**
     * A single POST that sends a PhoneNumber body and reads an UpLoadResult back, so both
     * directions of the converter run.
     */
    interface UploadService {
        @POST("upload")
        Call<UpLoadResult> upload(@Body PhoneNumber number);
    }

    private HttpServer server;
    private String reply;
    private String receivedBody;
    private String receivedType;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port, which service() reads back; a backlog of 0
        // takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        // Runs on the server's thread. The fields it writes are set before the response is sent,
        // so they are in place once execute() returns.
        server.createContext("/", exchange -> {
            receivedType = exchange.getRequestHeaders().getFirst("Content-Type");
            receivedBody = read(exchange.getRequestBody());
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            // The exact length sends a fixed Content-Length instead of chunked encoding.
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private UploadService service(GsonConverterFactory factory) {
        // The base URL must end in a slash for the relative path "upload" to resolve to /upload.
        return new Retrofit.Builder()
                .baseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/")
                .addConverterFactory(factory)
                .build()
                .create(UploadService.class);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        // Reads until the end of the stream, up to 4096 bytes at a time.
        for (int n; (n = in.read(chunk)) != -1; ) buffer.write(chunk, 0, n);
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }

    @Test
    public void convertsTheRequestAndTheResponseBody() throws IOException {
        // The accented message checks that the response is decoded as UTF-8.
        reply = "{\"code\":\"200\",\"message\":\"réussi\"}";
        UpLoadResult result = service(GsonConverterFactory.create())
                .upload(new PhoneNumber().setSeries(Arrays.asList("+919800000001")).setToken("t"))
                .execute().body();

        // Expects compact JSON holding only the two fields that were set.
        assertEquals("{\"series\":[\"+919800000001\"],\"token\":\"t\"}", receivedBody);
        assertEquals("application/json; charset=UTF-8", receivedType);
        assertEquals("200", result.getCode());
        assertEquals("réussi", result.getMessage());
    }

    /**
     * Two JSON objects back to back must be rejected even when the factory is given a lenient
     * Gson, so execute() throws JsonIOException.
     */
    @Test(expected = JsonIOException.class)
    public void refusesContentAfterTheJsonValue() throws IOException {
        reply = "{\"code\":\"200\"}{\"code\":\"500\"}";
        // a lenient reader would take the first value and leave the rest unread
        service(GsonConverterFactory.create(new GsonBuilder().setLenient().create()))
                .upload(new PhoneNumber()).execute();
    }
}
