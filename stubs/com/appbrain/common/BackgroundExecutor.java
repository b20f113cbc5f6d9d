package com.appbrain.common;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Stand-in for the ad SDK's background thread pool; a failing task is logged, not thrown. */
public class BackgroundExecutor {
    private static final ExecutorService POOL = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "appbrain-background");
        thread.setDaemon(true);
        return thread;
    });

    protected BackgroundExecutor() {
    }

    public static void execute(final Runnable task) {
        POOL.execute(() -> {
            try {
                task.run();
            } catch (Throwable t) {
                Log.e("AppBrain", "background task failed", t);
            }
        });
    }
}
