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
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.bririlix.dateconvert.lifecycle-process");
    }

    /** Moves the moment the app went to the background back by ms. */
    static void shiftBackground(long ms) {
        try {
            java.lang.reflect.Field field = InterstitialAds.class.getDeclaredField("backgroundedTime");
            field.setAccessible(true);
            field.set(null, (long) field.get(null) - ms);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void appOpenAdOnReturnToConverterOutsideTheIntervals() {
        ActivityController<FromPersian> controller = AdsTest.startPastFirstAd();
        // Back after 40 s in the background, 70 s after the last ad: shown.
        controller.pause().stop();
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
        shiftBackground(5_000);
        InterstitialAds.lastShownTime -= 70_000;
        controller.restart().resume();
        idle(100);
        assertNull(shownAd());
        controller.pause().stop().destroy();
        idle(1000);
    }

}
