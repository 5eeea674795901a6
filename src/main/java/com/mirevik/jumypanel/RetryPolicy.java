package com.mirevik.jumypanel;

/**
 * How long one attempt may take, how many times a failed attempt is retried, and by how much the
 * timeout grows before each retry (timeout += timeout * backoffMultiplier).
 */
public class RetryPolicy {

    public final int timeoutMs;
    public final int maxRetries;
    public final float backoffMultiplier;

    public RetryPolicy(int timeoutMs, int maxRetries, float backoffMultiplier) {
        this.timeoutMs = timeoutMs;
        this.maxRetries = maxRetries;
        this.backoffMultiplier = backoffMultiplier;
    }
}
