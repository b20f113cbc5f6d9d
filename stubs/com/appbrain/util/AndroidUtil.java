package com.appbrain.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;

/** Stand-in for the ad SDK's Android helpers. */
public final class AndroidUtil {
    public static void runOnUiThread(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /** The activity a context wraps, else the app context. */
    public static Context resolveContext(Context context) {
        for (Context c = context; c instanceof ContextWrapper; c = ((ContextWrapper) c).getBaseContext())
            if (c instanceof Activity) return c;
        return context.getApplicationContext();
    }
}
