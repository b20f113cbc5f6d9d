/*
 * Uses the ServerClient test double, switched between failing and accepting, to follow a recorded
 * click through the SDK's job. The click stays queued while the server fails and is sent once it
 * accepts. An install event follows when the package appears. sdkJob finds the SDK's pending job
 * in JobScheduler so its latency can be checked, and runJob starts the job service directly. A
 * second test checks that PrefList keeps only the newest 32 entries and that they can be read
 * back.
 */
package com.appbrain.core;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.appbrain.AppBrainJobService;
import com.appbrain.util.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import protos.AppEvent;
import protos.AppEventType;

import static android.os.Looper.getMainLooper;
import static com.bririlix.dateconvert.common.RemoteTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Clicks are tracked to their install; the job sends the queued events to the server. */
@RunWith(RobolectricTestRunner.class)
public class EventQueueTest {
    static final String GAME = "com.example.game";

    static JobInfo sdkJob(Context context) {
        for (JobInfo job : ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs())
            if (job.getService().getClassName().equals(AppBrainJobService.class.getName())) return job;
        // null when no pending job belongs to AppBrainJobService.
        return null;
    }

    static boolean sent(AppEventType type) {
        // Both the event type and the game package must match, so events for other packages do not
        // count.
        for (AppEvent event : ServerClient.getInstance().received())
            if (event.getSource() == type && event.getPackageName().equals(GAME)) return true;
        return false;
    }

    /** Runs the SDK's job as the system would and lets its send finish. */
    static void runJob() throws InterruptedException {
        Robolectric.buildService(AppBrainJobService.class).create().get().onStartJob(null);
        Thread.sleep(500);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void clickIsTrackedToItsInstallAndSentByTheJob() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        api.ApplicationInitializer.initialize(app);
        AppEventQueue.getInstance().recordPlainEvent(GAME, "banner", "market://details?id=" + GAME + "&as=1");
        // A fresh click schedules the job with no minimum delay.
        assertEquals(0, sdkJob(app).getMinLatencyMillis());

        // The server is down: the click stays queued; the next check comes with the 30 s tracking.
        ServerClient.getInstance().setMode(ServerClient.Mode.FAIL);
        runJob();
        // waitFor polls until the rescheduled job shows a 30,000 ms minimum latency, and nothing
        // has reached the server by then.
        waitFor(() -> sdkJob(app).getMinLatencyMillis() == 30_000);
        assertTrue(ServerClient.getInstance().received().isEmpty());
        ServerClient.getInstance().setMode(ServerClient.Mode.ACCEPT);
        runJob();
        waitFor(() -> sent(AppEventType.CLICK));

        PackageInfo game = new PackageInfo();
        game.packageName = GAME;
        // The install time is now, later than the recorded click.
        game.firstInstallTime = System.currentTimeMillis();
        shadowOf(app.getPackageManager()).installPackage(game);
        runJob();
        // With the package installed, the next job run sends an INSTALL event for the game.
        waitFor(() -> sent(AppEventType.INSTALL));
    }

    @Test
    public void theQueueKeepsTheNewest32Events() throws Exception {
        AppContext.set(RuntimeEnvironment.getApplication());
        // The list stores its entries under the given name and parses them back with the AppEvent
        // parser.
        PrefBackedCollections.PrefList queue = new PrefBackedCollections.PrefList("TestQueue", AppEvent.parser());
        // 33 adds against a limit of 32 drop the oldest entry, p0, so p1 comes first and p32 last.
        for (int i = 0; i < 33; i++)
            queue.add(AppEvent.newBuilder().setPackageName("p" + i).setSource(AppEventType.CLICK).build());
        assertEquals(32, queue.size());
        assertEquals("p1", ((AppEvent) queue.get(0)).getPackageName());
        assertEquals("p32", ((AppEvent) queue.get(31)).getPackageName());
        // What was stored comes back in a new list.
        List reloaded = new PrefBackedCollections.PrefList("TestQueue", AppEvent.parser());
        // A second PrefList on the same name reads the stored entries, and its last entry equals
        // the original one.
        assertEquals(queue.get(31), reloaded.get(31));
    }
}
