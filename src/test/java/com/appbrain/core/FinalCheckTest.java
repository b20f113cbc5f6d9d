/*
 * Seeds the install-tracking map in prefs with one record 26 hours old for GAME, installs GAME in
 * the shadow package manager, then starts the initializer and runs the queued job. It then waits
 * for a FINAL_CHECK event and for GAME to leave the map. The pref value is the package name, one
 * space, and the record's bytes in Base64 without line breaks.
 */
package com.appbrain.core;

import android.content.pm.PackageInfo;
import android.util.Base64;

import com.appbrain.util.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import proto.InstallTrackingItem;
import protos.AppEvent;
import protos.AppEventType;

import static com.appbrain.core.EventQueueTest.GAME;
import static com.appbrain.core.EventQueueTest.runJob;
import static com.bririlix.dateconvert.common.RemoteTest.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A tracked install gets its final check 25 hours after the click, and tracking ends. */
@RunWith(RobolectricTestRunner.class)
public class FinalCheckTest {

    @Test
    public void finalCheckAfter25Hours() throws Exception {
        AppContext.set(RuntimeEnvironment.getApplication());
        // The timestamp is 26 hours back, past the 25-hour mark, so the first job run is already
        // due for the final check.
        InstallTrackingItem installed = InstallTrackingItem.newBuilder().setState(1).setDisplayType("banner")
                .setTimestamp(System.currentTimeMillis() - 26 * 60 * 60 * 1000L).setMarketLink("market://details?id=" + GAME).build();
        AppContext.getInstance().getPrefs().edit()
                .putString("InstallTrackingMap", GAME + " " + Base64.encodeToString(installed.toByteArray(), Base64.NO_WRAP)).commit();
        PackageInfo game = new PackageInfo();
        game.packageName = GAME;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(game);
        api.ApplicationInitializer.initialize(RuntimeEnvironment.getApplication());
        runJob();
        // This wait ends only when a received event has source FINAL_CHECK and getFailed() is
        // true; events from other sources are skipped.
        waitFor(() -> {
            for (AppEvent event : ServerClient.getInstance().received())
                if (event.getSource() == AppEventType.FINAL_CHECK) return event.getFailed();
            return false;
        });
        // The empty default means a missing map also counts as GAME removed.
        waitFor(() -> !AppContext.getInstance().getPrefs().getString("InstallTrackingMap", "").contains(GAME));
    }
}
