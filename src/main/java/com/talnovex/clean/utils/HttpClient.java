/*
 * Every public helper ends in execute, and execute calls fetch. fetch resolves the URL, sends the
 * request and returns the body as text. execute turns an empty body or unparsable JSON into an
 * IOException. post and get catch every exception, log it and return null, so callers see either a
 * bean or null.
 */
package com.talnovex.clean.utils;

import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Blocking requests to the app's backend for the Kotlin view models (they run it on an IO
 * coroutine): a JSON body is posted as it is, the answer is JSON parsed into the bean with
 * fastjson. Every method returns null when the request fails (no connection, an HTTP error, a
 * body that is not the bean's JSON), which is what the callers test for. The URL goes through
 * {@link ServerUrl#resolve(String)} first. Java callers that want an Rx Observable use
 * {@link ApiClient}.
 */
public final class HttpClient {

    private static final String TAG = "HttpClient";

    static final String JSON_TYPE = "application/json; charset=utf-8";
    static final String TEXT_TYPE = "text/plain; charset=utf-8";

    /**
     * 10 s to connect and 30 s between reads. A stalled server ends in SocketTimeoutException, an
     * IOException, and so in null.
     */
    private static final int CONNECT_TIMEOUT_MS = 10_000;
    private static final int READ_TIMEOUT_MS = 30_000;

    private HttpClient() {
    }

    /** POSTs {@code json} to {@code url} and parses the answer, or null on failure. */
    public static <T> T post(String url, String json, Class<T> clazz) {
        try {
            return execute("POST", url, json, JSON_TYPE, clazz);
        } catch (Exception e) {
            // Logged with android Log rather than MyLog, so these failures reach logcat only and
            // not the log file.
            Log.d(TAG, "post " + url + " failed: " + e);
            return null;
        }
    }

    /** Same request as {@link #post}; the name used by some callers. */
    public static <T> T postJson(String url, String json, Class<T> clazz) {
        return post(url, json, clazz);
    }

    /** Same request as {@link #post}; the name used by some callers. */
    public static <T> T postRequest(String url, String json, Class<T> clazz) {
        return post(url, json, clazz);
    }

    /** Same request as {@link #post}; the name used by some callers. */
    public static <T> T request(String url, String json, Class<T> clazz) {
        return post(url, json, clazz);
    }

    /** GETs {@code url} and parses the answer, or null on failure. */
    public static <T> T get(String url, Class<T> clazz) {
        try {
            return execute("GET", url, null, null, clazz);
        } catch (Exception e) {
            Log.d(TAG, "get " + url + " failed: " + e);
            return null;
        }
    }

    /**
     * The one transport of all request helpers: sends {@code body} (when not null) with the given
     * content type to the resolved URL and parses a 2xx answer as JSON into {@code clazz}.
     *
     * @throws IOException on a connection failure, an HTTP status other than 2xx or an empty answer
     */
    static <T> T execute(String method, String url, String body, String contentType, Class<T> clazz)
            throws IOException {
        String text = fetch(method, url, body, contentType);
        // trim makes a body of only whitespace count as empty.
        if (text.trim().isEmpty()) {
            throw new IOException("empty answer from " + url);
        }
        try {
            return JSON.parseObject(text, clazz);
        } catch (RuntimeException e) {
            throw new IOException("answer of " + url + " is not JSON of " + clazz.getSimpleName(), e);
        }
    }

    /** Sends the request and returns the answer body as text. */
    static String fetch(String method, String url, String body, String contentType) throws IOException {
        // Errors name the resolved target, not the url that was passed in.
        String target = ServerUrl.resolve(url);
        HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setRequestMethod(method);
            connection.setRequestProperty("Accept", "application/json");
            if (body != null) {
                // The length comes from the UTF-8 bytes, not the string: "é" is one char but two
                // bytes.
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                // setDoOutput and the fixed length have to be set before getOutputStream. The
                // fixed length sends the byte count as Content-Length without buffering the whole
                // body.
                connection.setFixedLengthStreamingMode(bytes.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(bytes);
                }
            }
            // getResponseCode sends the request if it has not gone yet and waits for the status.
            // Any status outside 200..299 throws here, before a body is read.
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP " + status + " from " + target);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                int n;
                while ((n = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, n);
                }
                // The body is decoded as UTF-8 whatever charset the server names.
                return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            // disconnect runs after success and failure alike.
            connection.disconnect();
        }
    }
}
