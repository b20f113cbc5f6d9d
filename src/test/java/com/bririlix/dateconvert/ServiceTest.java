/*
 * Runs MainService, its job, its restart receiver and the widgets under Robolectric with no active
 * network. It then reads back the foreground notification and the widget views the service fills.
 * Each test writes styles, sizes and colors to PrefsDatabase, starts a fresh service and compares
 * the texts with dates computed here through CalendarConverter and the HolidayTable name arrays.
 * The encrypted NotifyTheme string picks the layout style, while the plain NotifyTheme int picks
 * which calendar leads the title.
 */
package com.bririlix.dateconvert;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.bririlix.dateconvert.common.UpdateChecker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Calendar;

import app.prefs.PrefsDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServiceTest extends AppTest {
    private Application app;
    private PrefsDatabase settings;

    @Before
    public void offline() {
        app = RuntimeEnvironment.getApplication();
        settings = PrefsDatabase.getInstance(app);
        // No settings fetch from the service in these tests.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    void style(int style) {
        // The style number is written as an encrypted string under the encrypted key, separate
        // from the plain int entry of the same name.
        settings.putString(UpdateChecker.encrypt("NotifyTheme"), UpdateChecker.encrypt("" + style));
    }

    ServiceController<MainService> start() {
        // Each call creates a new service and delivers one start command carrying
        // force_reload_data, so every style change is read by a fresh instance.
        return Robolectric.buildService(MainService.class, new Intent().putExtra("force_reload_data", true)).create().startCommand(0, 1);
    }

    static View apply(RemoteViews views) {
        // Inflates the RemoteViews into a throwaway FrameLayout so that texts and colors can be
        // read as ordinary views.
        return views.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static long todayJdn() {
        Calendar now = Calendar.getInstance();
        // Calendar months are zero-based, so +1 gives the 1 to 12 month that gregorianToJdn takes.
        return CalendarConverter.gregorianToJdn(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
    }

    static String persianToday() {
        int[] p = CalendarConverter.jdnToPersian(todayJdn());
        // jdnToPersian returns {year, month, day}. For example {1403, 1, 1} gives "1", the first
        // English Persian month name and "1403".
        return p[2] + " " + HolidayTable.SOLAR_HIJRI_MONTH_NAMES_EN[p[1] - 1] + " " + p[0];
    }

    @Test
    public void dateNotificationInEachStyleAndSize() {
        style(1);
        // Style 1 is a standard notification: its title ends with the Persian date and a large
        // icon is set.
        Notification plain = shadowOf(start().get()).getLastForegroundNotification();
        assertTrue(plain.extras.getString(Notification.EXTRA_TITLE).endsWith(persianToday()));
        assertNotNull(plain.getLargeIcon());

        style(3);
        settings.putInt("NotifyTextSize", 0);
        Notification dark = shadowOf(start().get()).getLastForegroundNotification();
        // Style 3 at text size 0 uses notification_layout1 with text color 0xEE000000.
        assertEquals(R.layout.notification_layout1, dark.contentView.getLayoutId());
        View view = apply(dark.contentView);
        assertTrue(text(view, R.id.TextView1).endsWith(persianToday()));
        assertEquals(0xEE000000, ((TextView) view.findViewById(R.id.TextView1)).getCurrentTextColor());

        style(4);
        settings.putInt("NotifyTextSize", 1);
        settings.putInt("NotifyColor", 0xFFFFEB3B);
        settings.putInt("NotifyBgColor", 0xFF1A237E);
        Notification custom = shadowOf(start().get()).getLastForegroundNotification();
        // Style 4 at size 1 uses the big layout and takes its text and background colors directly
        // from NotifyColor and NotifyBgColor.
        assertEquals(R.layout.notification_layout_4big, custom.contentView.getLayoutId());
        view = apply(custom.contentView);
        assertEquals(0xFFFFEB3B, ((TextView) view.findViewById(R.id.TextView2)).getCurrentTextColor());
        assertEquals(0xFF1A237E, ((ColorDrawable) view.findViewById(R.id.notify_layout).getBackground()).getColor());
    }

    @Test
    public void themeHolidayEventsAndVisibility() {
        style(1);
        // The plain NotifyTheme int 2 ends the title with the Gregorian date and uses channel
        // my_channel_date_time3. VisibilityNotify 0 makes the notification secret on the lock
        // screen.
        settings.putInt("NotifyTheme", 2);
        settings.putInt("VisibilityNotify", 0);
        Notification gregorianFirst = shadowOf(start().get()).getLastForegroundNotification();
        Calendar now = Calendar.getInstance();
        assertTrue(gregorianFirst.extras.getString(Notification.EXTRA_TITLE).endsWith(
                now.get(Calendar.DAY_OF_MONTH) + " " + HolidayTable.GREGORIAN_MONTH_NAMES_EN[now.get(Calendar.MONTH)] + " " + now.get(Calendar.YEAR)));
        assertEquals("my_channel_date_time3", gregorianFirst.getChannelId());
        assertEquals(Notification.VISIBILITY_SECRET, gregorianFirst.visibility);

        // Today listed as a holiday by the remote settings, and a long event on today's date.
        settings.putString(UpdateChecker.encrypt("PersianHoliday"), UpdateChecker.encrypt("[" + todayJdn() + "]"));
        // The PersianHoliday list stored just above holds today's JDN, so the title gains "
        // (Holiday)". EventMilady 1 lets the Gregorian event below appear.
        settings.putInt("EventMilady", 1);
        // The static first event entry is swapped for one dated today with a 240-character text
        // (40 × "event "). It is restored in finally so that other tests see the original.
        String[] saved = HolidayTable.GREGORIAN_NOTIFICATION_EVENTS[0];
        StringBuilder longEvent = new StringBuilder();
        for (int i = 0; i < 40; i++) longEvent.append("event ");
        HolidayTable.GREGORIAN_NOTIFICATION_EVENTS[0] = new String[]{(now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH), "", "", longEvent.toString()};
        try {
            settings.putInt("NotifyTheme", 1);
            Notification marked = shadowOf(start().get()).getLastForegroundNotification();
            assertTrue(marked.extras.getString(Notification.EXTRA_TITLE).endsWith(persianToday() + " (Holiday)"));
            String big = marked.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString();
            // The big text ends with the event cut to its first 150 characters plus "...".
            assertTrue(big.endsWith(longEvent.substring(0, 150) + "..."));
        } finally {
            HolidayTable.GREGORIAN_NOTIFICATION_EVENTS[0] = saved;
        }
    }

    @Test
    @Config(qualifiers = "fa")
    public void farsiDigitsInNotification() {
        style(3);
        View view = apply(shadowOf(start().get()).getLastForegroundNotification().contentView);
        String line = text(view, R.id.TextView1);
        // Under fa every digit in the line is a Persian digit, and no ASCII digit is left.
        assertTrue(line.matches(".*[۰-۹].*"));
        assertFalse(line.matches(".*[0-9].*"));
        assertEquals("۱۲۳۴۵۶۷۸۹۰", utils.DigitConverter.toPersianDigits("1234567890"));
    }

    @Test
    public void refreshedOnTickTurnedOffAndReceiverReleased() {
        ServiceController<MainService> controller = start();
        MainService service = controller.get();
        Notification first = shadowOf(service).getLastForegroundNotification();
        // A time-tick broadcast reaches the service's receiver. The 10 ms idle delivers it, and a
        // different Notification object shows the notification was posted again.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        ScreensTest.idle(10);
        assertNotEquals(first, shadowOf(service).getLastForegroundNotification());

        // With ShowDateNotify 0, a new start command still keeps a foreground notification with id
        // 101 rather than stopping foreground.
        settings.putInt("ShowDateNotify", 0);
        controller.startCommand(0, 2);
        assertEquals(101, shadowOf(service).getLastForegroundNotificationId());
        assertFalse(shadowOf(service).isForegroundStopped());

        controller.destroy();
        // Destroying the service unregisters its time-tick receiver, so nothing is left registered
        // for that action.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_TIME_TICK)).isEmpty());
    }

    /** Robolectric's widget host lacks the by-provider update that MainService uses. */
    @Implements(AppWidgetManager.class)
    public static class ShadowWidgetHost extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Forwards the by-provider update to the by-id update for every widget placed for that
            // provider.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @Test
    @Config(shadows = ShadowWidgetHost.class)
    public void placedWidgetsGetTheirDateAndOpenTheApp() {
        settings.putInt("WidgetColor", 0xFF4CAF50);
        settings.putInt("ShowWidgetBack", 0);
        ServiceController<MainService> controller = Robolectric.buildService(MainService.class).create();
        // Robolectric keeps one widget host per context: the service's is the one it updates.
        AppWidgetManager manager = AppWidgetManager.getInstance(controller.get());
        Class<?>[] providers = {WidgetProviderX1.class, WidgetProviderX2.class, WidgetProviderX3.class, WidgetProviderX4.class,
                WidgetProviderX5.class, WidgetProviderX6.class, WidgetProviderX7.class};
        int[] layouts = {R.layout.widgetlayout_x1, R.layout.widgetlayout_x2, R.layout.widgetlayout_x3, R.layout.widgetlayout_x4,
                R.layout.widgetlayout_x5, R.layout.widgetlayout_x6, R.layout.widgetlayout_x7};
        int[] ids = new int[7];
        for (int i = 0; i < 7; i++) {
            // Each placement starts MainService. The started intent is taken off the queue here,
            // so the next iteration checks its own start.
            ids[i] = shadowOf(manager).createWidget((Class) providers[i], layouts[i]);
            // Placing a widget starts the service, which fills it.
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(MainService.class.getName(), started.getComponent().getClassName());
        }
        // One start command fills all seven widgets, each showing a different part: full date,
        // month name, day number, a date followed by a second line, or the date alone.
        controller.startCommand(0, 1);
        int[] p = CalendarConverter.jdnToPersian(todayJdn());
        assertTrue(text(shadowOf(manager).getViewFor(ids[0]), R.id.widgetDate).endsWith(persianToday()));
        assertEquals(HolidayTable.SOLAR_HIJRI_MONTH_NAMES_EN[p[1] - 1], text(shadowOf(manager).getViewFor(ids[1]), R.id.widgetMonth));
        assertEquals("" + p[2], text(shadowOf(manager).getViewFor(ids[5]), R.id.widgetDay));
        assertTrue(text(shadowOf(manager).getViewFor(ids[3]), R.id.widgetDate2).startsWith(persianToday() + "\n"));
        assertEquals(persianToday(), text(shadowOf(manager).getViewFor(ids[4]), R.id.widgetDate1));
        View x7 = shadowOf(manager).getViewFor(ids[6]);
        // No holiday is stored in this test, so x7 hides its holiday line, and its time text uses
        // WidgetColor.
        assertEquals(View.GONE, x7.findViewById(R.id.widgetDateHoliday).getVisibility());
        assertEquals(0xFF4CAF50, ((TextView) x7.findViewById(R.id.widgetTime)).getCurrentTextColor());

        // Clicking the widget root fires its pending intent, which opens FromPersian.
        shadowOf(manager).getViewFor(ids[2]).findViewById(R.id.widget).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(FromPersian.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void jobAndRestartReceiverStartTheServiceAgain() {
        MainService service = start().get();
        // Starting the service schedules job 110118, kept across reboots, with a minimum latency
        // of 1,800,000 ms, or 30 minutes.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(110118);
        assertEquals(1_800_000, job.getMinLatencyMillis());
        assertTrue(job.isPersisted());
        assertEquals(MainJobService.class.getName(), job.getService().getClassName());

        MainJobService jobService = Robolectric.buildService(MainJobService.class).create().get();
        shadowOf(app).clearStartedServices();
        // Called with null parameters, onStartJob starts MainService with from_job_service set.
        jobService.onStartJob(null);
        assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("from_job_service", false));

        // Removing the task broadcasts the restart action and schedules an alarm. MainStartup
        // receiving that broadcast starts MainService again.
        service.onTaskRemoved(null);
        Intent restart = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("dateconvert.intent.action.RestartMainService", restart.getAction());
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        new MainStartup().onReceive(app, restart);
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
