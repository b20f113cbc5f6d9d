package com.appbrain.common;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for the ad SDK's delayed runner (on the main thread). */
public final class Scheduler {
    public static void postDelayed(Runnable task, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMs);
    }
}
