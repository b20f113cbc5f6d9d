/*
 * Checks app-wide behaviour under Robolectric: Application startup and the one-time language
 * choice, the Persian conversion on the launcher screen, and the chaining of uncaught exceptions.
 * It also checks that startup survives Android refusing a foreground service, along with
 * CalendarConverter's date and holiday lookups. ShadowBackgroundStart replaces
 * ContextImpl.startForegroundService only in the test whose @Config names it, and there every
 * foreground-service start throws.
 */
package com.bririlix.dateconvert;

import android.app.ForegroundServiceStartNotAllowedException;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.itheima.wheelpicker.WheelPicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.prefs.LocaleHelper;
import app.prefs.PrefsDatabase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    @Test
    public void appStartsAndLauncherConvertsPersianDate() {
        App app = (App) RuntimeEnvironment.getApplication();
        // App.getInstance must return the same object Robolectric created from the manifest.
        assertEquals(app, App.getInstance());
        // The first start settles the language once: English on this host (UTC, no Iranian SIM).
        assertEquals("en", PrefsDatabase.getInstance(app).getString("Locale.Helper.Selected.Language", ""));
        // A default of 0 would mean the one-time language choice was never recorded.
        assertEquals(1, app.getSharedPreferences("UserInfo", 0).getInt("FIRST_SET_LANGUAGE", 0));

        FromPersian activity = Robolectric.buildActivity(FromPersian.class).setup().get();
        ((WheelPicker) activity.findViewById(R.id.wheelpicker_year)).setSelectedItemPosition(1403 - 1290);
        ((WheelPicker) activity.findViewById(R.id.wheelpicker_month)).setSelectedItemPosition(0);
        ((WheelPicker) activity.findViewById(R.id.wheelpicker_day)).setSelectedItemPosition(0);
        // The conversion is recomputed explicitly after moving the wheels rather than relying on
        // selection callbacks.
        activity.updateConversion();

        // Persian 1403/1/1 is Gregorian 2024/3/20, a Wednesday. The expected Gregorian text starts
        // with a space, and the Persian text appends "- leap year".
        assertEquals(" 2024/3/20", ((TextView) activity.findViewById(R.id.gregorian_numerical)).getText().toString());
        assertEquals("1403/1/1- leap year", ((TextView) activity.findViewById(R.id.persian_numerical)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.persian_string)).getText().toString().startsWith("Wednesday"));
    }

    @Test
    public void crashesStillReachTheSystemHandler() {
        // Keeps the real default handler so the finally block can restore it for later tests.
        Thread.UncaughtExceptionHandler system = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> reached = new ArrayList<>();
        // The recording handler is installed before onCreate, so whatever handler onCreate sets up
        // must pass the crash on to it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> reached.add(e));
        try {
            RuntimeEnvironment.getApplication().onCreate();
            Throwable crash = new IllegalStateException("crash");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            // Exactly the thrown object must arrive, and only once.
            assertEquals(Collections.singletonList(crash), reached);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(system);
        }
    }

    /** Android 12+ refuses a foreground-service start to a process started in the background. */
    @Implements(className = "android.app.ContextImpl")
    public static class ShadowBackgroundStart extends ShadowContextImpl {
        @Implementation
        protected ComponentName startForegroundService(Intent service) {
            throw new ForegroundServiceStartNotAllowedException("startForegroundService() not allowed");
        }
    }

    @Test
    @Config(shadows = ShadowBackgroundStart.class)
    public void appStartsInTheBackgroundWithoutItsService() {
        // Reaching this point means startup survived the refused foreground-service start.
        App app = (App) RuntimeEnvironment.getApplication();
        assertEquals(app, App.getInstance());
        assertEquals(1, app.getSharedPreferences("UserInfo", 0).getInt("FIRST_SET_LANGUAGE", 0));
        // A widget update, the job and the restart broadcast in the background go on too.
        new WidgetProviderX1().onUpdate(app, AppWidgetManager.getInstance(app), new int[]{1});
        new MainStartup().onReceive(app, new Intent("dateconvert.intent.action.RestartMainService"));
        Robolectric.buildService(MainJobService.class).create().get().onStartJob(null);
        // A job with this id must be left pending in the JobScheduler after onStartJob runs with
        // null parameters.
        assertNotNull(((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(110118));
    }

    @Test
    public void islamicInverseIsTheLunarOne() {
        // Islamic 1446/1/10 must convert to Gregorian 2024/7/16 through the day number.
        long jdn = CalendarConverter.islamicToJdn(1446, 1, 10);
        assertArrayEquals(new int[]{2024, 7, 16}, CalendarConverter.jdnToGregorian(jdn));
        // Persian to day number and back must return the same date.
        assertArrayEquals(new int[]{1403, 1, 1}, CalendarConverter.jdnToPersian(CalendarConverter.persianToJdn(1403, 1, 1)));
    }

    @Test
    public void mergedHolidayTablesAnswerEventLookups() {
        // Event lookups take "month-day" keys and return Persian text.
        assertEquals("آغاز نوروز", CalendarConverter.getPersianEvent("1-1"));
        assertEquals("جشن کریسمس", CalendarConverter.getGregorianNotificationEvent("12-25"));
        // For 1-12, the notification text is a strict prefix of the full Islamic event text.
        assertTrue(CalendarConverter.getIslamicEvent("1-12").startsWith(CalendarConverter.getIslamicNotificationEvent("1-12")));
        assertTrue(CalendarConverter.getIslamicEvent("1-12").length() > CalendarConverter.getIslamicNotificationEvent("1-12").length());
        // A day with no event yields null, not an empty string.
        assertNull(CalendarConverter.getPersianEvent("2-30"));
    }
}
