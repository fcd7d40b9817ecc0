/*
 * Feeds FeedbackHttpCallback two hand-built OkHttp responses and records which FeedbackCallback
 * method each one triggers. A 500 must come out as onFailure and a 200 as onSuccess. The call
 * argument and the first constructor argument are both null, so the verdict depends on the
 * response code alone.
 */
package io.belnetia.mvvm.viewmodel;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedbackHttpCallbackTest {

    @Test
    public void aServerErrorIsReportedAsAFailureAndAnOkAsASuccess() {
        // Each callback appends a word with a trailing space, so "failure success " proves both
        // the order and that each fired once.
        StringBuilder results = new StringBuilder();
        FeedbackViewModel.FeedbackCallback callback = new FeedbackViewModel.FeedbackCallback() {
            @Override
            public void onSuccess() {
                results.append("success ");
            }

            @Override
            public void onFailure() {
                results.append("failure ");
            }
        };
        FeedbackHttpCallback httpCallback = new FeedbackHttpCallback(null, callback);
        httpCallback.onResponse(null, response(500, "Internal Server Error"));
        httpCallback.onResponse(null, response(200, "OK"));
        assertEquals("failure success ", results.toString());
    }

    /**
     * OkHttp's Response.Builder refuses to build without a request, protocol and message, so all
     * are set, though only the code matters to the callback.
     */
    private static Response response(int code, String message) {
        return new Response.Builder()
                .request(new Request.Builder().url("http://127.0.0.1/feedback").build())
                .protocol(Protocol.HTTP_1_1)
                .code(code)
                .message(message)
                .build();
    }
}
