/*
 * Checks when the comeback interstitial opens. A FromPersian screen is backgrounded, and its
 * stored stop time is moved back instead of waiting. away stops the screen, waits until the stop
 * timestamp exists and then subtracts the chosen time. comebackAd lets pending work run and
 * returns the next AppBrainActivity intent, or null. The config mode in prefs switches between ON,
 * the server's event list and OFF.
 */
package com.appbrain.core;

import android.app.Application;
import android.content.Intent;
import android.util.Base64;

import com.appbrain.AppBrainActivity;
import com.appbrain.util.AppContext;
import com.bririlix.dateconvert.FromPersian;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import api.ConfigMode;
import protos.InterstitialEvent;
import protos.InterstitialEventList;

import static com.bririlix.dateconvert.ScreensTest.idle;
import static com.bririlix.dateconvert.common.RemoteTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The comeback interstitial after the app was away, and its timing rules. */
@RunWith(RobolectricTestRunner.class)
public class ComebackTest {

    static long stoppedAt() {
        // 0 means no stop time has been stored yet.
        return AppContext.getInstance().getPrefs().getLong("usrcmbtr_timestamp", 0);
    }

    /** Background the screen and move the stored stop time back by awayMs. */
    static void away(ActivityController<FromPersian> screen, long awayMs) throws InterruptedException {
        screen.pause().stop();
        // The stop time may be written after stop returns, so the test waits before reading it.
        waitFor(() -> stoppedAt() != 0);
        // Subtracting awayMs makes it look as if the app stopped that long ago, e.g. 10_000 is ten
        // seconds away.
        AppContext.getInstance().getPrefs().edit().putLong("usrcmbtr_timestamp", stoppedAt() - awayMs).commit();
    }

    static Intent comebackAd(Application app) throws InterruptedException {
        // The sleep and idle let the resume's work run before the started activities are read.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        // Other started activities are skipped; the loop ends at the first AppBrainActivity or
        // when none are left.
        while (next != null && !next.getComponent().getClassName().equals(AppBrainActivity.class.getName()))
            next = shadowOf(app).getNextStartedActivity();
        return next;
    }

    @Test
    public void comebackInterstitialAfterTimeAway() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.set(app);
        AppContext.getInstance().getPrefs().edit().putInt("usrcmbtr_conf", ConfigMode.ON.ordinal()).commit();
        ActivityController<FromPersian> screen = Robolectric.buildActivity(FromPersian.class).setup();
        // The first start of the screen is not a comeback, so no ad opens.
        assertNull(comebackAd(app));

        away(screen, 10_000);
        screen.restart().resume();
        Intent ad = comebackAd(app);
        // With ON and no server events, ten seconds away is enough.
        assertEquals("USER_COMEBACK_INTERSTITIAL_EVENT", ad.getStringExtra("source"));

        // Back after three seconds: too soon.
        idle(3000);
        away(screen, 3_000);
        screen.restart().resume();
        // Three seconds is below the five-second floor the second test pins down.
        assertNull(comebackAd(app));

        // From the server's list, kept as URL-safe Base64: a minute away is needed.
        InterstitialEvent minute = InterstitialEvent.newBuilder().setType(InterstitialEvent.Type.USER_COMEBACK)
                .setName("comeback").setComebackSettings(InterstitialEvent.ComebackSettings.newBuilder().setMinStoppedTime(60_000)).build();
        AppContext.getInstance().getPrefs().edit().putInt("usrcmbtr_conf", ConfigMode.FROM_DASHBOARD.ordinal())
                .putString("actintevts", Base64.encodeToString(InterstitialEventList.newBuilder().addEvents(minute).build().toByteArray(), Base64.URL_SAFE)).commit();
        idle(3000);
        away(screen, 30_000);
        screen.restart().resume();
        // Thirty seconds is below the event's 60 s minimum.
        assertNull(comebackAd(app));
        idle(3000);
        away(screen, 90_000);
        screen.restart().resume();
        // Ninety seconds is past the 60 s minimum, so the ad opens.
        assertTrue(comebackAd(app) != null);

        // OFF removes the comeback events.
        idle(3000);
        AppContext.getInstance().getPrefs().edit().putInt("usrcmbtr_conf", ConfigMode.OFF.ordinal()).commit();
        away(screen, 90_000);
        screen.restart().resume();
        assertNull(comebackAd(app));
    }

    @Test
    public void comebackNeedsTheConfiguredTimeAndAtLeastFiveSeconds() {
        InterstitialEvent minute = InterstitialEvent.newBuilder().setType(InterstitialEvent.Type.USER_COMEBACK)
                .setComebackSettings(InterstitialEvent.ComebackSettings.newBuilder().setMinStoppedTime(60_000)).build();
        // The default event sets no minimum, so only the five-second floor applies: 4,999 ms fails
        // and 5,000 ms passes.
        assertFalse(new ComebackCondition(null, 4_999).accepts(InterstitialEvent.getDefaultInstance()));
        assertTrue(new ComebackCondition(null, 5_000).accepts(InterstitialEvent.getDefaultInstance()));
        // With a 60 s minimum, the event's own time is the bar: 30,000 ms fails and exactly 60,000
        // ms passes.
        assertFalse(new ComebackCondition(null, 30_000).accepts(minute));
        assertTrue(new ComebackCondition(null, 60_000).accepts(minute));
    }
}
