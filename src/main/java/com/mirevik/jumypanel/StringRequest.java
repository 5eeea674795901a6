package com.mirevik.jumypanel;

import java.nio.charset.StandardCharsets;

/**
 * A request whose answer is handed on as UTF-8 text.
 */
public class StringRequest extends Request<String> {

    public StringRequest(int method, String url, Callbacks.ResponseListener<String> listener, Callbacks.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    public StringRequest(String url, Callbacks.ResponseListener<String> listener, Callbacks.ErrorListener errorListener) {
        this(0, url, listener, errorListener);
    }

    @Override
    public String parseResponse(byte[] body) {
        return new String(body, StandardCharsets.UTF_8);
    }
}
