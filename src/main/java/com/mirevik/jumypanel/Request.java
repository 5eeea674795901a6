package com.mirevik.jumypanel;

import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP request: its method (0 = GET), address, retry policy and the listeners that get its
 * outcome. RequestQueue performs it.
 */
public abstract class Request<T> {

    public final int method;
    public final String url;
    public final Callbacks.ResponseListener<T> listener;
    public final Callbacks.ErrorListener errorListener;
    public RetryPolicy retryPolicy = new DefaultRetryPolicy(2500, 1, 1f);

    public Request(int method, String url, Callbacks.ResponseListener<T> listener, Callbacks.ErrorListener errorListener) {
        this.method = method;
        this.url = url;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    public void setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
    }

    /** Headers sent with the request. */
    public Map<String, String> getHeaders() {
        return new HashMap<>();
    }

    /** Body parameters; a GET request sends none. */
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    /** Turns the answer's body into the value handed to the listener. */
    public abstract T parseResponse(byte[] body);
}
