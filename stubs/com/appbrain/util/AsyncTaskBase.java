package com.appbrain.util;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for the ad SDK's async task: work in the background, the result on the main thread. */
public abstract class AsyncTaskBase {
    protected abstract Object doInBackground();

    protected abstract void onPostExecute(Object result);

    public final void start(Void... params) {
        final Handler main = new Handler(Looper.getMainLooper());
        com.appbrain.common.BackgroundExecutor.execute(() -> {
            final Object result = doInBackground();
            main.post(() -> onPostExecute(result));
        });
    }
}
