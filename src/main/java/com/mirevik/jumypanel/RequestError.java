package com.mirevik.jumypanel;

/**
 * Why a request failed: a network error, or an answer outside 2xx.
 */
public class RequestError extends Exception {

    public RequestError(String message, Throwable cause) {
        super(message, cause);
    }
}
