package com.appbrain.common;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Stand-in for the ad SDK's serial queue: tasks run one after another on one worker thread. */
public class SerialExecutor {
    private final ExecutorService executor = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "appbrain-serial");
        thread.setDaemon(true);
        return thread;
    });

    public void execute(final Runnable task) {
        executor.execute(() -> {
            try {
                task.run();
            } catch (Throwable t) {
                Log.e("AppBrain", "task failed", t);
            }
        });
    }
}
