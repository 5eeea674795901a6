/*
 * Callback that Task.cancelAll invokes on each registered listener.
 */
package com.mirevik.jumypanel;

public interface Cancelable {

    void cancel();
}
