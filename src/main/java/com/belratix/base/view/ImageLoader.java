/*
 * Eager singleton holding a queue of pending image loads, which clearTasks empties.
 */
package com.belratix.base.view;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ImageLoader {

    private static final ImageLoader instance = new ImageLoader();

    /**
     * A concurrent queue, so clearing can run while other threads add or take tasks.
     */
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<Runnable>();

    public static ImageLoader instance() {
        return instance;
    }

    /** Drops the loads still waiting in the queue. */
    public void clearTasks() {
        tasks.clear();
    }
}
