package com.mirevik.jumypanel;

public class DefaultRetryPolicy extends RetryPolicy {

    public DefaultRetryPolicy(int timeoutMs, int maxRetries, float backoffMultiplier) {
        super(timeoutMs, maxRetries, backoffMultiplier);
    }
}
