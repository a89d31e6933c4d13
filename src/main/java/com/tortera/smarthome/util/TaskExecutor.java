/*
 * Wraps a ThreadPoolExecutor so tasks run on background threads.
 */
package com.tortera.smarthome.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * task utilty
 */
public class TaskExecutor {

    private ThreadPoolExecutor executor;

    public TaskExecutor() {
        // Uses 3 core threads and up to 5, and idle extra threads stop after 1 second. Threads
        // beyond 3 start only once the 128-slot queue is full, and a task arriving with 5 busy
        // threads and a full queue is rejected with an exception.
        this(3, 5, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(128));
    }

    public TaskExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime,
                        TimeUnit unit,
                        BlockingQueue<Runnable> workQueue) {
        executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit,
                workQueue);
    }

    public void shutdownNow() {
        if (executor != null)
            executor.shutdownNow();
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    public int getActiveCount() {
        return executor.getActiveCount();
    }

}
