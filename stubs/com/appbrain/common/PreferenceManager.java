/*
 * Execute, enqueue and post all go to one serial worker, so tasks run in submission order.
 */
package com.appbrain.common;

import android.content.SharedPreferences;

/** Stand-in for the ad SDK's preference access and its serial worker for SDK tasks. */
public class PreferenceManager {
    private static final PreferenceManager INSTANCE = new PreferenceManager();
    private final SerialExecutor worker = new SerialExecutor();

    protected PreferenceManager() {
    }

    public static PreferenceManager getInstance() {
        return INSTANCE;
    }

    public PreferenceStore getPreferences() {
        return new PreferenceStore(AppContext.getInstance().getPrefs());
    }

    public void execute(Runnable task) {
        worker.execute(task);
    }

    public void enqueue(Runnable task) {
        worker.execute(task);
    }

    public void post(Runnable task) {
        worker.execute(task);
    }

    public static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }

    public static void commit(SharedPreferences.Editor editor) {
        editor.commit();
    }
}
