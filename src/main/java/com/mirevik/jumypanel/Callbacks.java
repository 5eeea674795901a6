package com.mirevik.jumypanel;

/**
 * The listeners a Request hands its outcome to, on the main thread.
 */
public interface Callbacks {

    interface ResponseListener<T> {
        void onResponse(T response);
    }

    interface ErrorListener {
        void onErrorResponse(RequestError error);
    }
}
