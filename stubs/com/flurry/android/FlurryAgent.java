package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Flurry analytics SDK (not served): sessions and events are only logged.
 */
public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    /**
     * Only writes to the log, whereas Flurry's logEvent records the event and, when timed, starts
     * its timer.
     */
    public static void logEvent(String event, boolean timed) {
        Log.d(TAG, "event " + event + (timed ? " (timed)" : ""));
    }

    public static void onStartSession(Context context) {
        Log.d(TAG, "session start " + context.getClass().getSimpleName());
    }

    public static void onEndSession(Context context) {
        Log.d(TAG, "session end " + context.getClass().getSimpleName());
    }

    public static class Builder {
        private FlurryAgentListener listener;

        /**
         * Each with-setting here is ignored, while Flurry's builder applies it on build.
         */
        public Builder withLogEnabled(boolean enabled) { return this; }

        public Builder withCaptureUncaughtExceptions(boolean capture) { return this; }

        public Builder withLogLevel(int level) { return this; }

        public Builder withListener(FlurryAgentListener listener) {
            this.listener = listener;
            return this;
        }

        /** Starts the (local) session at once and tells the listener. */
        public void build(Context context, String apiKey) {
            Log.d(TAG, "init " + apiKey);
            if (listener != null) listener.onSessionStarted();
        }
    }
}
