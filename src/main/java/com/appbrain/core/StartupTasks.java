package com.appbrain.core;

import com.appbrain.util.PreferenceManager;

/** One-time start-up work: the first run loads the server settings. */
final class StartupTasks {
    /**
     * Read and written only inside the synchronized run, so concurrent callers start at most one
     * refresh.
     */
    private static boolean done;

    static synchronized void run() {
        if (done) return;
        // The flag is set before posting, so a later call returns at once even while the refresh
        // is still pending.
        done = true;
        PreferenceManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                RemoteConfig.refresh();
            }
        });
    }
}
