package com.mirevik.jumypanel;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Performs each added request off the main thread and hands its answer, or its failure, to the
 * request's listeners on the main thread.
 */
public class RequestQueue {

    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "request-queue");
        thread.setDaemon(true);
        return thread;
    });

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public <T> void add(final Request<T> request) {
        EXECUTOR.execute(() -> {
            try {
                final T response = request.parseResponse(perform(request));
                mainHandler.post(() -> request.listener.onResponse(response));
            } catch (final RequestError error) {
                mainHandler.post(() -> request.errorListener.onErrorResponse(error));
            }
        });
    }

    /** Tries the request once and then once per retry, each time with a longer timeout. */
    public static byte[] perform(Request<?> request) throws RequestError {
        RetryPolicy policy = request.retryPolicy;
        int timeout = policy.timeoutMs;
        IOException failure = null;
        for (int attempt = 0; attempt <= policy.maxRetries; attempt++) {
            try {
                return fetch(request, timeout);
            } catch (IOException e) {
                failure = e;
                timeout += (int) (timeout * policy.backoffMultiplier);
            }
        }
        throw new RequestError("Request failed: " + request.url, failure);
    }

    public static byte[] fetch(Request<?> request, int timeout) throws IOException, RequestError {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        try {
            connection.setRequestMethod(request.method == 0 ? "GET" : "POST");
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            int status = connection.getResponseCode();
            if (status < 200 || status > 299) {
                throw new RequestError("HTTP " + status + ": " + request.url, null);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
        } finally {
            connection.disconnect();
        }
    }
}
