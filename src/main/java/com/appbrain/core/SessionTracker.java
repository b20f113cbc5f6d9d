package com.appbrain.core;

import android.app.Activity;
import android.os.SystemClock;

import com.appbrain.util.AppContext;
import com.appbrain.util.BackgroundTask;
import com.appbrain.util.SerialWorker;

import java.util.HashSet;
import java.util.Set;

import api.ApplicationInitializer;
import protos.SessionStats;

/**
 * Keeps track of session info to send to the server.
 */
public final class SessionTracker {
    private final Set activities = new HashSet();
    private final SerialWorker worker = new SerialWorker();

    /**
     * Volatile because it is written without the lock.
     */
    private volatile boolean foreground;

    // Session info
    private volatile long totalTime = -1;
    // The number of millis of the current session.
    private long sessionTotal;
    // The last time, in millis, when this session was in foreground (not paused).
    private long lastResume = -1;
    // The last time, in millis, when this session was left (paused or stopped).
    private long lastPause = -1;
    // The time, in millis, when the session was started.
    private long sessionStart;

    /**
     * Example: going from 4m50s to 5m10s of total active time logs active_5m once.
     */
    private static void reportActiveMilestones(long oldTotal,
            long newTotal) {
        long min5 = 5 * 60 * 1000;
        reportMilestone(oldTotal, newTotal, min5, "active_5m");
        long hour = 60 * 60 * 1000;
        reportMilestone(oldTotal, newTotal, hour, "active_1h");
    }

    private static void reportMilestone(long oldTotal, long newTotal,
            long minTotal, String eventName) {
        // Fires only on the interval that crosses the threshold, so each milestone is logged once
        // while totalTime only grows.
        if (oldTotal < minTotal && newTotal >= minTotal) {
            ApplicationInitializer.getInstance().logEvent(eventName, 1);
        }
    }

    /**
     * A lastPause of -1 means not currently paused, which never counts as expired.
     */
    private boolean isSessionExpired(long now) {
        // Session will expire if paused for more than 30 minutes.
        return lastPause != -1 && lastPause < now - 1000 * 60 * 30;
    }

    /**
     * Requires lastResume to be set. It adds the time since lastResume to both totals, then moves
     * lastResume to now so a later call does not count the same span twice.
     */
    private void accumulateTime(final long now) {
        final long time = now - lastResume;
        sessionTotal += time;
        // A totalTime of -1 means it has not yet been loaded from "sest_totta".
        if (totalTime < 0) {
            totalTime = AppContext.getInstance().getPrefs().getLong("sest_totta", 0);
        }
        long oldTotal = totalTime;
        totalTime += time;
        reportActiveMilestones(oldTotal, totalTime);
        // Written off the calling thread. The runnable reads totalTime when it runs, which may
        // already include later time.
        BackgroundTask.runInBackground(new Runnable() {
            @Override
            public void run() {
                AppContext.applyEditor(AppContext.getInstance().getPrefs().edit()
                                .putLong("sest_totta", totalTime));
            }
        });
        lastResume = now;
    }

    private boolean hasActivities() {
        return !activities.isEmpty();
    }

    private synchronized void addActivity(Activity activity) {
        // Only the first activity after a gap resumes timing; further starts just join the set.
        boolean wasPaused = !hasActivities();
        activities.add(activity);
        if (wasPaused) {
            long now = SystemClock.elapsedRealtime();
            // A sessionStart of 0 means no session yet, or one cleared by fillSessionStats; a
            // pause of over 30 minutes also starts a new session.
            if (sessionStart == 0 || isSessionExpired(now)) {
                sessionStart = System.currentTimeMillis();
                sessionTotal = 0;
            }
            activity.getClass();
            lastResume = now;
            lastPause = -1;
        }
    }

    private synchronized void removeActivity(Activity activity) {
        boolean wasResumed = hasActivities();
        activities.remove(activity);
        // Time is added only when the last tracked activity stops.
        if (wasResumed && !hasActivities()) {
            activity.getClass();
            long now = SystemClock.elapsedRealtime();
            accumulateTime(now);
            lastResume = -1;
            lastPause = now;
        }
    }

    /**
     * Called by the app when the activity gets started.
     */
    public final void trackActivityStart(final Activity activity) {
        // Posted to a serial worker so that starts and stops are applied in the order they were
        // called.
        worker.post(new Runnable() {
            @Override
            public void run() {
                addActivity(activity);
            }
        });
    }

    /**
     * Fills a SessionStats with the session stats.
     */
    public final synchronized void fillSessionStats(SessionStats.Builder stats) {
        // While not in the foreground, the builder is left untouched.
        if (!foreground) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        if (hasActivities()) {
            // Brings the totals up to now without ending the session.
            accumulateTime(now);
        } else {
            // An expired session is reported as start 0 and total 0.
            if (isSessionExpired(now)) {
                sessionStart = 0;
                sessionTotal = 0;
            }
            // The stored total is loaded here too, so it is sent before any activity ran.
            if (totalTime < 0) {
                totalTime = AppContext.getInstance().getPrefs().getLong("sest_totta", 0);
            }
        }
        stats.setSessionStart(sessionStart);
        stats.setSessionTotal(sessionTotal);
        stats.setTotalTime(totalTime);
    }

    /**
     * Sets whether the app is in the foreground; session stats are only filled while it is.
     */
    public final void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    /**
     * The names the SDK's lifecycle callbacks use: registered callbacks mean a tracked app in
     * the foreground, a resume starts tracking an activity and a pause stops it.
     */
    final void setCallbacksRegistered(boolean registered) {
        setForeground(registered);
    }

    final void onResume(Activity activity) {
        trackActivityStart(activity);
    }

    final void onPause(Activity activity) {
        trackActivityStop(activity);
    }

    /**
     * Called by the app when the activity gets stopped.
     */
    public final void trackActivityStop(final Activity activity) {
        worker.post(new Runnable() {
            @Override
            public void run() {
                removeActivity(activity);
            }
        });
    }
}
