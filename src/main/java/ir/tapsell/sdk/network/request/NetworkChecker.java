/*
 * One lazily made instance checks connectivity and sends requests. sendRequest runs send either on
 * the caller's thread and returns the response, or on a new thread that reports to a
 * ResponseListener. send opens an HttpURLConnection, merges the RequestHeaders headers with the
 * caller's, writes the body as JSON with ApiClient.gson and reads the answer. For codes of 400 and
 * above it reads the error stream. refreshToken only clears the token stored in TapsellConfig.
 */
package ir.tapsell.sdk.network.request;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ir.tapsell.sdk.TapsellConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends the SDK's requests with the RequestHeaders headers, and tells whether a network is up.
 */
public class NetworkChecker {
    private static NetworkChecker instance;

    public static synchronized NetworkChecker getInstance() {
        if (instance == null) {
            instance = new NetworkChecker();
        }
        return instance;
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and a missing active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Drops the stored auth token, so the next request goes without one.
     */
    public void refreshToken(Context context) {
        TapsellConfig.getInstance().removeAuthToken(context);
    }

    /**
     * With sync, sends on this thread and returns the response: null without a network, an error
     * response when sending throws. Otherwise sends on a new thread, tells the listener and returns
     * null.
     */
    public ApiResponse sendRequest(final Context context, final String url, final Map<String, String> headers, final Object body, final HttpMethod method, final ResponseListener listener, boolean sync) {
        // Only the sync path checks the network first; the async path sends anyway and reports any
        // failure through onError.
        if (sync) {
            if (!isNetworkAvailable(context)) {
                return null;
            }
            try {
                return send(context, url, headers, body);
            } catch (Throwable t) {
                // An exception becomes a response with code -1, so the sync caller gets a value
                // instead of an exception.
                return ApiResponse.fromError(t);
            }
        }
        // A new thread runs each request and calls the listener itself, not the caller's thread,
        // so listener must be non-null here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiResponse response;
                try {
                    response = send(context, url, headers, body);
                } catch (Throwable t) {
                    listener.onError(t);
                    listener.onFinish();
                    return;
                }
                // Every status code, 4xx and 5xx included, comes through onResponse; onError is
                // only for a send that threw.
                listener.onResponse(response.getStatusCode(), response.getBody());
                listener.onFinish();
            }
        }).start();
        return null;
    }

    // POST_JSON is the only method, so every request is a POST of the body as JSON.
    private ApiResponse send(Context context, String url, Map<String, String> headers, Object body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // The caller's headers are merged last, so one with the same name replaces the
            // RequestHeaders value.
            Map<String, String> allHeaders = RequestHeaders.getHeaders(context);
            if (headers != null) {
                allHeaders.putAll(headers);
            }
            for (Map.Entry<String, String> header : allHeaders.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            try (OutputStream out = connection.getOutputStream()) {
                // Gson serializes the body as given; a null body is written as the JSON text null.
                out.write(ApiClient.gson.toJson(body).getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // For codes of 400 and up getInputStream throws, so the error stream is read instead.
            // It can be null, which read turns into an empty body.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new ApiResponse(code, read(in));
        } finally {
            // disconnect runs even when writing or reading throws; the exception then goes on to
            // sendRequest.
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[2048];
            // Reads 2048 bytes at a time until read returns -1. The bytes are decoded as UTF-8
            // only at the end, so a multi-byte character split across two chunks stays whole.
            for (int n = stream.read(buffer); n >= 0; n = stream.read(buffer)) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
