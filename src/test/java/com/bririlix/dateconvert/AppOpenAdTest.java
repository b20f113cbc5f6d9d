/*
 * Checks the app-open ad that App's AppOpenAdManager shows when a screen returns from the
 * background. It shows after 40 s away and 70 s since the last ad, and not after only 5 s away.
 * App drops its reference to a destroyed screen. Showing into a finished screen fails, and a new
 * ad takes the failed one's place. Time is moved by shifting the statics backgroundedTime and
 * lastShownTime instead of waiting, and private fields are read by reflection.
 */
package com.bririlix.dateconvert;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.prefs.PrefsDatabase;

import static com.bririlix.dateconvert.AdsTest.closeAd;
import static com.bririlix.dateconvert.AdsTest.shownAd;
import static com.bririlix.dateconvert.ScreensTest.idle;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The app-open ad on a return from the background. A phone creates lifecycle-process's provider
 * at process start; Robolectric creates manifest providers only on first use, so the test does.
 */
public class AppOpenAdTest extends AppTest {

    @Before
    public void startProcessLifecycle() {
        PrefsDatabase.getInstance(RuntimeEnvironment.getApplication()).putInt("ShowPolicy", 1);
        // The provider is created with this authority so ProcessLifecycleOwner reports the app's
        // background and foreground moves during the test.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.bririlix.dateconvert.lifecycle-process");
    }

    /**
     * Reads any declared field, private ones included; owner is null for a static field.
     */
    static Object field(Class<?> type, Object owner, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Moves the moment the app went to the background back by ms. */
    static void shiftBackground(long ms) {
        try {
            java.lang.reflect.Field field = InterstitialAds.class.getDeclaredField("backgroundedTime");
            field.setAccessible(true);
            // Reads the static backgroundedTime and writes it back ms earlier; a reflection
            // failure becomes an AssertionError that fails the test.
            field.set(null, (long) field.get(null) - ms);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void appOpenAdOnReturnToConverterOutsideTheIntervals() throws Exception {
        ActivityController<FromPersian> controller = AdsTest.startPastFirstAd();
        // Back after 40 s in the background, 70 s after the last ad: shown.
        controller.pause().stop();
        // Idling after stop lets the background moment be recorded before it is shifted back.
        idle(1000);
        shiftBackground(40_000);
        InterstitialAds.lastShownTime -= 70_000;
        controller.restart().resume();
        idle(100);
        assertTrue(shownAd() != null);
        closeAd();
        // Back after a short stay in the background: not shown.
        controller.pause().stop();
        idle(1000);
        // Only 5 s away, while the last ad is still 70 s old, so the short background stay alone
        // keeps the ad off.
        shiftBackground(5_000);
        InterstitialAds.lastShownTime -= 70_000;
        controller.restart().resume();
        idle(100);
        assertNull(shownAd());
        // Backed out of: the app lets the closed screen go.
        controller.get().finish();
        controller.pause().stop().destroy();
        idle(1000);
        // After destroy, App's currentActivity is null, so App keeps no reference to the closed
        // screen.
        assertNull(field(App.class, RuntimeEnvironment.getApplication(), "currentActivity"));

        // Shown into the finished screen, the ad fails; a new one is loaded in its place.
        App.AppOpenAdManager manager = (App.AppOpenAdManager) field(App.class, null, "adManager");
        // The current ad object is kept so the assertions below can show the field later holds a
        // different, non-null one.
        Object failed = field(App.AppOpenAdManager.class, manager, "appOpenAd");
        shiftBackground(40_000);
        InterstitialAds.lastShownTime -= 70_000;
        manager.showAdIfAvailable(controller.get());
        idle(100);
        assertNull(shownAd());
        Object next = field(App.AppOpenAdManager.class, manager, "appOpenAd");
        assertNotNull(next);
        assertNotSame(failed, next);
    }
}
