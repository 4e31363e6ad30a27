/*
 * Queue of change events to send to the server, shared across threads, plus the minimum zoom
 * ratio, which is 1.0 unless a subclass changes it.
 */
package com.belratix.base;

import java.util.ArrayList;
import java.util.List;

public class RootGameContext {

    private final List<Object> changeEvents = new ArrayList<Object>();
    protected float zoomMinRatio = 1.0f;

    public synchronized void addChangeEvent(Object changeEvent) {
        changeEvents.add(changeEvent);
    }

    /** Returns the pending change events and clears them. */
    public synchronized List<Object> takeChangeEvents() {
        // Copy and clear happen under one lock, so an event added from another thread goes into
        // this batch or the next, never both and never neither.
        List<Object> pending = new ArrayList<Object>(changeEvents);
        changeEvents.clear();
        return pending;
    }

    public synchronized boolean hasChangeEvents() {
        return !changeEvents.isEmpty();
    }

    public float getZoomMinRatio() {
        return zoomMinRatio;
    }
}
