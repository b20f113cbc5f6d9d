/*
 * Starts FromPersian under Robolectric and checks what that does to the ad SDK. Creating the
 * screen initializes and enables the SDK and schedules AppBrainJobService. SessionTracker adds
 * foreground time to the stored total and logs the 5-minute event. The server switch then turns
 * the SDK off in a way a later refresh does not undo. The second test shows fillSessionStats
 * leaves the total at zero until the tracker is in the foreground.
 */
package com.appbrain.core;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import com.appbrain.AppBrainJobService;
import com.appbrain.util.AppContext;
import com.bririlix.dateconvert.FromPersian;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import protos.SessionStats;

import static com.bririlix.dateconvert.ScreensTest.idle;
import static com.bririlix.dateconvert.common.RemoteTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The app starts the ad SDK; its status, scheduling and session tracking. */
@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {

    /**
     * Scans all pending JobScheduler jobs for one whose service class is AppBrainJobService; any
     * other job is ignored.
     */
    static boolean jobPending(Context context) {
        for (JobInfo job : ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs())
            if (job.getService().getClassName().equals(AppBrainJobService.class.getName())) return true;
        return false;
    }

    /**
     * Reads the session start through fillSessionStats into a fresh builder; 0 means no session
     * has begun.
     */
    static long sessionStart(SessionTracker tracker) {
        SessionStats.Builder stats = SessionStats.newBuilder();
        tracker.fillSessionStats(stats);
        return stats.getSessionStart();
    }

    @Test
    public void appStartsTheSdkWhichTracksTheSession() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppBrainSdk sdk = AppBrainSdk.getInstance();
        // Nothing initializes the SDK before the screen; setup() (create, start and resume) is
        // what starts it.
        assertFalse(sdk.isInitialized());
        ActivityController<FromPersian> screen = Robolectric.buildActivity(FromPersian.class).setup();
        assertTrue(sdk.isInitialized());
        assertTrue(sdk.isSdkEnabled());
        waitFor(() -> jobPending(app));

        // Six minutes on the screen: the stored total grows and the 5-minute milestone is logged.
        SessionTracker tracker = sdk.getLifecycleTracker();
        waitFor(() -> sessionStart(tracker) != 0);
        // Six idled minutes cross the 5-minute mark. After the stop, the stored total must reach 6
        // × 60 000 = 360 000 ms.
        idle(6 * 60 * 1000);
        screen.pause().stop();
        waitFor(() -> AppContext.getInstance().getPrefs().getLong("sest_totta", 0) >= 6 * 60 * 1000);
        // events() maps each event name to its count; active_5m was logged exactly once.
        assertEquals(Integer.valueOf(1), api.ApplicationInitializer.getInstance().events().get("active_5m"));

        // The server's switch turns the SDK off for the rest of the process.
        AppContext.getInstance().getSettings().edit().putInt("sdk_off", 1).commit();
        RemoteConfig.refresh();
        assertFalse(sdk.isSdkEnabled());
        AppContext.getInstance().getSettings().edit().putInt("sdk_off", 0).commit();
        // Clearing the switch and refreshing again still leaves the SDK off for this process.
        RemoteConfig.refresh();
        assertFalse(sdk.isSdkEnabled());
    }

    @Test
    public void sessionStatsCarryTheStoredTotalBeforeAnyActivity() {
        AppContext.set(RuntimeEnvironment.getApplication());
        // A stored total of 90 000 ms stands for earlier sessions.
        AppContext.getInstance().getPrefs().edit().putLong("sest_totta", 90_000).commit();
        SessionTracker tracker = new SessionTracker();
        SessionStats.Builder idle = SessionStats.newBuilder();
        tracker.fillSessionStats(idle);
        assertEquals(0, idle.getTotalTime());  // not in the foreground: left untouched
        // Only after the tracker is put in the foreground does fillSessionStats copy the stored 90
        // 000 into the builder.
        tracker.setForeground(true);
        SessionStats.Builder stats = SessionStats.newBuilder();
        tracker.fillSessionStats(stats);
        assertEquals(90_000, stats.getTotalTime());
    }
}
