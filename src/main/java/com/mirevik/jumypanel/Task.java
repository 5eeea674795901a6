/*
 * Base for a unit of work with an enabled flag and a list of Cancelable listeners; subclasses
 * supply execute, and cancelAll calls cancel on each listener.
 */
package com.mirevik.jumypanel;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class Task {
    public boolean enabled;
    /**
     * Copy-on-write list, so cancelAll iterates a snapshot and listeners added or removed during
     * the loop do not disturb it.
     */
    public CopyOnWriteArrayList<Cancelable> listeners = new CopyOnWriteArrayList<>();

    public Task(boolean enabled) {
        this.enabled = enabled;
    }

    public abstract void execute();

    public void addListener(Cancelable listener) {
        listeners.add(listener);
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void cancelAll() {
        for (Cancelable listener : listeners) {
            listener.cancel();
        }
    }

    public void removeListener(Cancelable listener) {
        listeners.remove(listener);
    }
}
