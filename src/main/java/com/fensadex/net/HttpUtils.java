package com.fensadex.net;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import app.crypto.XorDecoder;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.jsoup.Jsoup;
import org.jsoup.Connection;
import org.jsoup.nodes.Document;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers for fetching pages, evaluating scripts in a WebView, parsing query strings,
 * matching regular expressions and formatting durations and sizes.
 */
public class HttpUtils {

    /**
     * Evaluates a script in the given WebView on the main thread and waits up to 10 seconds
     * for its result.
     *
     * @return the script's result, or null if none arrived in time.
     */
    public static String evaluateScript(WebView webView, String funcName, String funcParam, String funcScript) {
        // Result written by the evaluation and read back on this thread afterwards.
        final String[] result = {null};

        // Released once by the evaluation callback or by the failure path in JsEvaluationTask.run.
        final Semaphore done = new Semaphore(0);

        // WebView work must run on the main thread.
        new Handler(Looper.getMainLooper()).post(
                new JsEvaluationTask(funcName, funcParam, funcScript, webView, result, done));
        try {
            // Block the calling thread for at most 10 seconds.
            done.tryAcquire(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Below API 19 the result came through a JavaScript interface; remove it again.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.removeJavascriptInterface(XorDecoder.decode(new byte[]{}, ""));
        }
        return result[0];
    }

    /**
     * Sends a GET request to {@code url}, retrying on I/O errors.
     *
     * @param url      the absolute URL to GET.
     * @param tries    maximum attempts before the last IOException is thrown.
     * @return the response of the first successful attempt, or null if {@code tries} is not positive.
     * @throws IOException the last failure once {@code tries} attempts are exhausted.
     */
    public static Response fetchResponse(String url, int tries) throws IOException {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        Request request = builder.build();

        int attempt = 0;
        while (attempt < tries) {
            try {
                return HttpExecutor.getInstance().execute(request);
            } catch (IOException e) {
                attempt++;
                if (attempt == tries) {
                    throw e;
                }
                // Otherwise retry right away.
            }
        }
        return null;
    }

    /**
     * Fetches {@code url} with {@link #fetchResponse} and returns the body text, or
     * {@code null} if there was no successful response.
     *
     * @param url   absolute URL to GET.
     * @param tries forwarded to {@link #fetchResponse} (max attempts).
     * @return the response body text, or null on an unsuccessful response.
     */
    public static String fetchBodyWithRetries(String url, int tries) throws IOException {
        Response response = fetchResponse(url, tries);
        if (response != null && response.isSuccessful()) {
            return response.body().string();
       }
        if (response != null) {
            response.close();
        }
        return null;
    }

    /**
     * Splits the input into parts and each part into a key and a value, both URL-decoded.
     * Parts that do not split into exactly two pieces are skipped.
     */
    public static Map<String, String> parseQuery(String query) {
        String[] parts = query.split(XorDecoder.decode(new byte[]{}, ""));
        HashMap<String, String> params = new HashMap();
        if (parts.length == 0) {
            return params;
        }

        for (String part : parts) {
            String[] keyValue = part.split(XorDecoder.decode(new byte[]{}, ""));
            if (keyValue.length == 2) {
                params.put(URLDecoder.decode(keyValue[0]), URLDecoder.decode(keyValue[1]));
            }
        }
        return params;
    }

    /**
     * Like {@link #parseQuery} but also keeps a part with only a key, mapped to null.
     */
    public static Map<String, String> parseQueryLenient(String query) {
        String[] parts = query.split(XorDecoder.decode(new byte[]{}, ""));
        HashMap<String, String> params = new HashMap();
        if (parts.length == 0) {
            return params;
        }

        for (String part : parts) {
            String[] keyValue = part.split(XorDecoder.decode(new byte[]{}, ""));
            if (keyValue.length == 2) {
                params.put(URLDecoder.decode(keyValue[0]), URLDecoder.decode(keyValue[1]));
            } else if (keyValue.length == 1) {
                params.put(URLDecoder.decode(keyValue[0]), null);
            }
        }
        return params;
    }

    /**
     * Parses a long, using only the part before a separator if one is present.
     * Returns -1 for empty input or when parsing fails.
     */
    public static long parseLeadingLong(String input) {
        if (isEmpty(input)) {
            return -1L;
        }
        try {
            if (input.contains(XorDecoder.decode(new byte[]{}, ""))) {
                input = input.split(XorDecoder.decode(new byte[]{}, ""))[0];
            }
            return Long.parseLong(input);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return -1L;
        }
    }

    /**
     * Fetches {@code url} with three attempts and returns a value read from the response;
     * returns an empty string when the fetch failed.
     */
    public static String fetchText(String url) {
        Response response = null;
        try {
            response = HttpUtils.fetchResponse(url, 3);
        } catch (IOException e) {
            // Failure is reported as an empty result; only the stack trace is logged.
            e.printStackTrace();
        }

        if (response != null) {
            String value = response.header(XorDecoder.decode(new byte[]{}, ""));
            response.close();
            return value;
        }

        return "";
    }

    /** Opens an HTTP connection to {@code url}. */
    public static HttpURLConnection openConnection(String url) throws IOException {
        return (HttpURLConnection) new URL(url).openConnection();
    }

    /** The length the response of {@code connection} announces, -1 when unknown. */
    public static long getContentLength(HttpURLConnection connection) {
        return connection.getContentLength();
    }

    /** True when {@code value} is null or zero-length. */
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * Compiles {@code pattern} and returns a matcher positioned on its first match in
     * {@code input}, or null when there is none.
     */
    public static Matcher findMatcher(String input, String pattern) {
        Matcher matcher = Pattern.compile(pattern).matcher(input);
        if (matcher.find()) {
            return matcher;
        }
        return null;
    }

    /** Fetches the body text of {@code url} with three attempts. */
    public static String fetchBody(String url) throws IOException {
        return HttpUtils.fetchBodyWithRetries(url, 3);
    }

    /**
     * Fetches and parses {@code url} as a document, retrying only on socket timeouts.
     */
    public static Document fetchDocument(String url, int maxAttempts) throws IOException {
        int attempt = 0;

        while (attempt < maxAttempts) {
            try {
                Connection connection = Jsoup.connect(url);
                connection.userAgent(System.getProperty(XorDecoder.decode(new byte[]{}, "")));
                return connection.get();
            } catch (IOException e) {
                if (!(e instanceof SocketTimeoutException)) {
                    throw e;
                }
                if (++attempt == maxAttempts) {
                    throw e;
                }
            }
        }

        throw new IOException(XorDecoder.decode(new byte[]{}, "") + url + XorDecoder.decode(new byte[]{}, ""));
    }

    /**
     * Collects capture group {@code groupIndex} of every match of {@code pattern} in
     * {@code text} into a set.
     *
     * @param text      the text to scan.
     * @param pattern   regex source.
     * @return the distinct captured strings; empty when nothing matched.
     */
    public static Set<String> findAllGroups(String text, String pattern, int groupIndex) {
        Matcher matcher = Pattern.compile(pattern).matcher(text);
        Set<String> result = new HashSet<String>();
        while (matcher.find()) {
            result.add(matcher.group(groupIndex));
        }
        return result;
    }

    /**
     * Returns capture group {@code groupIndex} of the first match of the pattern in
     * {@code input}, or {@code null} when it does not match.
     *
     * @param patternText  the pattern to match.
     * @param input        the text to search.
     * @param groupIndex   capture group to return on a match.
     */
    public static String matchGroup(Pattern patternText, String input, int groupIndex) {
        Matcher matcher = patternText.matcher(input);
        if (matcher.find()) {
            return matcher.group(groupIndex);
        }
        return null;
    }

    /** Formats a duration in seconds as minutes, a separator and seconds, padding seconds below 10. */
    public static final String formatDuration(long durationSeconds) {
        long minutes = durationSeconds / 60L;
        long seconds = durationSeconds % 60L;
        return minutes + XorDecoder.decode(new byte[]{}, "") + (seconds >= 10L ? seconds : XorDecoder.decode(new byte[]{}, "") + seconds);
    }

    /**
     * Compiles {@code regex} and returns capture group {@code groupIndex} of its first match in
     * {@code text}, or null when it does not match.
     *
     * @param text    the text to scan.
     * @param regex   the regex pattern.
     * @param groupIndex   capture group to return.
     */
    public static String matchGroupByRegex(String text, String regex, int groupIndex) {
        return HttpUtils.matchGroup(Pattern.compile(regex), text, groupIndex);
    }

    /**
     * Builds a URL from the scheme and host of {@code pageUrl} followed by {@code relative}.
     *
     * @param pageUrl     the page URL whose scheme and host are used.
     * @param relative    the path appended after the host.
     * @return the resulting URL string.
     */
    public static String resolveUrl(String pageUrl, String relative) {
        HttpUrl parsedUrl = HttpUrl.parse(pageUrl);

        return parsedUrl.scheme() + XorDecoder.decode(new byte[]{}, "") + parsedUrl.host() + relative;
    }

    /**
     * Formats a byte count in units of 1024 * 1024 at or above that size, else in units of 1024.
     *
     * @param bytes  size in bytes.
     * @return the formatted size followed by its unit.
     */
    public static String formatSize(long bytes) {
        if (bytes >= 1024L * 1024L) {
            return HttpUtils.formatUnit(bytes, 1024 * 1024, XorDecoder.decode(new byte[]{}, ""));
        }
        return HttpUtils.formatUnit(bytes, 1024, XorDecoder.decode(new byte[]{}, ""));
    }

    /**
     * Divides {@code bytes} by {@code divisor}, cuts the figure after the first decimal place
     * and appends {@code unit}.
     *
     * @param bytes    raw byte count.
     * @param divisor  bytes per unit.
     * @param unit     unit suffix appended.
     * @return formatted size.
     */
    private static String formatUnit(long bytes, int divisor, String unit) {
        double value = (double) bytes / (double) divisor;
        String text = new BigDecimal(value).toPlainString();
        // Keep at most one digit after the decimal point (truncated, not rounded).
        int dot = text.indexOf('.');
        if (dot != -1 && dot + 2 <= text.length()) {
            text = text.substring(0, dot + 2);
        }
        return text + unit;
    }
}
