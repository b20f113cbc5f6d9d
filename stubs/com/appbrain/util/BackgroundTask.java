package com.appbrain.util;

/** The ad SDK's async task under its other name: execute() is start(). */
public abstract class BackgroundTask extends AsyncTaskBase {
    public final void execute(Void... params) {
        start(params);
    }

    public static void runInBackground(Runnable task) {
        com.appbrain.common.BackgroundExecutor.execute(task);
    }
}
