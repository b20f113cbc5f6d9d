package com.appbrain.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the ad SDK's context holder: the app context, the SDK's own preferences, the
 * settings the ad server sent, and the SDK's serial worker.
 */
public class AppContext {
    private static final AppContext INSTANCE = new AppContext();
    private static volatile Context context;

    protected AppContext() {
    }

    public static void set(Context value) {
        Context app = value.getApplicationContext();
        context = app != null ? app : value;
    }

    public static Context get() {
        return context;
    }

    public static AppContext getInstance() {
        return INSTANCE;
    }

    /** Runs the task on the SDK's serial worker. */
    public void post(Runnable task) {
        PreferenceManager.getInstance().post(task);
    }

    /** The SDK's own state. */
    public SharedPreferences getPrefs() {
        return get().getSharedPreferences("appbrain_prefs", Context.MODE_PRIVATE);
    }

    /** The settings the ad server sent. */
    public SharedPreferences getSettings() {
        return get().getSharedPreferences("appbrain_settings", Context.MODE_PRIVATE);
    }

    public static void applyEditor(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
