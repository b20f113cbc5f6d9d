/*
 * onStart posts work to PreferenceManager's executor, which asks InterstitialTrigger for an
 * ACTIVITY_STARTED interstitial with a filter that accepts every event. The SDK's own ad activity
 * is skipped, so no interstitial opens over an ad. CreateTask adds one to the start_count
 * preference.
 */
package com.appbrain.core;

import android.app.Activity;

import com.appbrain.util.AppContext;
import com.appbrain.util.PreferenceManager;

import protos.InterstitialEvent;

/**
 * Counts the app's fresh activity launches, and offers the interstitial events set for an
 * activity start.
 */
final class StartTracker {

    /** A fresh launch, counted on the SDK's worker. */
    static final class CreateTask implements Runnable {
        private final StartTracker tracker;
        private final Activity activity;

        CreateTask(StartTracker tracker, Activity activity) {
            this.tracker = tracker;
            this.activity = activity;
        }

        @Override
        public void run() {
            // The count starts at 0 when absent; e.g. a stored 4 is written back as 5.
            int count = AppContext.getInstance().getPrefs().getInt("start_count", 0);
            AppContext.applyEditor(AppContext.getInstance().getPrefs().edit().putInt("start_count", count + 1));
        }
    }

    void onStart(final Activity activity) {
        if (AdMessages.isSuppressed(activity)) return;
        // The interstitial request runs on the executor, not on the thread that called onStart.
        PreferenceManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                InterstitialTrigger.getInstance().showInterstitial(activity, InterstitialEvent.Type.ACTIVITY_STARTED,
                        new InterstitialTrigger.InterstitialFilter() {
                            @Override
                            public boolean accepts(InterstitialEvent entry) {
                                return true;
                            }
                        });
            }
        });
    }
}
