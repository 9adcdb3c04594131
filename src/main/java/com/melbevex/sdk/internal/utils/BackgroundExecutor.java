/*
 * A lazily created process-wide singleton around one scheduled worker thread, so every task passed
 * to execute, schedule or scheduleAtFixedRate runs one at a time on that same thread, and a long
 * task delays the ones queued behind it.
 */
package com.melbevex.sdk.internal.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class BackgroundExecutor {
    private static BackgroundExecutor instance;
    private ScheduledExecutorService executor;

    /**
     * Synchronized so that concurrent first calls still create exactly one instance and one
     * thread.
     */
    public synchronized static BackgroundExecutor getInstance() {
        if (instance == null) {
            instance = new BackgroundExecutor();
        }
        return instance;
    }

    private BackgroundExecutor() {
        executor = Executors.newSingleThreadScheduledExecutor();
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * The delay is an int count of milliseconds, and the returned future can cancel the task
     * before it starts.
     */
    public ScheduledFuture schedule(Runnable runnable, int timeoutMs) {
        return executor.schedule(runnable, timeoutMs, TimeUnit.MILLISECONDS);
    }

    public ScheduledFuture scheduleAtFixedRate(Runnable runnable, long delay, long period, TimeUnit timeUnit) {
        return executor.scheduleAtFixedRate(runnable, delay, period, timeUnit);
    }
}
