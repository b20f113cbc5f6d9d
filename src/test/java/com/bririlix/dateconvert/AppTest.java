/*
 * Base class for the Robolectric tests. setStatic writes a private static by reflection and turns
 * a failure into an AssertionError. After each test, resetStatics removes the App from
 * ProcessLifecycleOwner, closes and forgets PrefsDatabase, and puts the statics for language,
 * first run, ads started and ad times back to their starting values.
 */
package com.bririlix.dateconvert;

import org.junit.After;
import androidx.lifecycle.ProcessLifecycleOwner;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import app.prefs.PrefsDatabase;

/**
 * Base of the Robolectric tests: each test gets a new App, so the process-wide singletons and
 * flags that the app keeps in statics are cleared after it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void resetStatics() {
        // Removing the observer keeps later process lifecycle events from reaching this test's
        // App.
        ProcessLifecycleOwner.get().getLifecycle().removeObserver((App) RuntimeEnvironment.getApplication());
        PrefsDatabase.getInstance(RuntimeEnvironment.getApplication()).close();
        // The database is closed before the instance is nulled, so the next getInstance opens a
        // new one instead of reusing a closed one.
        setStatic(PrefsDatabase.class, "instance", null);
        setStatic(app.prefs.LocaleHelper.class, "language", "");
        setStatic(FromPersian.class, "firstRun", true);
        setStatic(Ads.class, "adsStarted", false);
        setStatic(InterstitialAds.class, "lastShownTime", 0L);
        setStatic(InterstitialAds.class, "backgroundedTime", 0L);
        setStatic(InterstitialAds.class, "returnTime", 0L);
    }
}
