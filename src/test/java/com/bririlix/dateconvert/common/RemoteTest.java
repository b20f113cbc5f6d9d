/*
 * Tests remote control against a LocalServer started afresh for each test. MainService downloads
 * the settings file and the push feed, RemoteControlParser applies the "control" block,
 * MyNotificationExtender turns push JSON into notifications, and MyHandleIntent with
 * MyJsonActivity handles a tap. Remote settings are stored with key and value passed through
 * UpdateChecker.encrypt, and put and get mirror that. Network work runs off the main thread, so
 * waitFor polls while pumping the main looper. Stat reports are checked through the forms the
 * server received.
 */
package com.bririlix.dateconvert.common;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.bririlix.dateconvert.AppTest;
import com.bririlix.dateconvert.FromGregorian;
import com.bririlix.dateconvert.FromPersian;
import com.bririlix.dateconvert.MainService;
import com.bririlix.dateconvert.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.function.BooleanSupplier;

import app.prefs.PrefsDatabase;
import localserver.LocalServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RemoteTest extends AppTest {
    private Application app;
    private PrefsDatabase settings;
    /**
     * Supplies URLs for the app to fetch, serves set replies per path, and records posted forms in
     * arrival order.
     */
    private LocalServer server;

    @Before
    public void serverOnThisMachine() throws Exception {
        app = RuntimeEnvironment.getApplication();
        settings = PrefsDatabase.getInstance(app);
        server = new LocalServer();
        // Points the update, message and stat links at the local server, so every fetch and post
        // in these tests reaches it.
        put("NewUpdateLink", server.url("/setting.txt"));
        put("NewMessageLink", server.url("/push.txt"));
        put("StatUrl", server.url("/stat.php"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    void put(String key, String value) {
        settings.putString(UpdateChecker.encrypt(key), UpdateChecker.encrypt(value));
    }

    String get(String key) {
        // The default is the encrypted empty string, so a removed key reads back the same way the
        // tests expect for a cleared setting.
        return UpdateChecker.decrypt(settings.getString(UpdateChecker.encrypt(key), UpdateChecker.encrypt("")));
    }

    /** Runs the main looper until the condition holds; background tasks meanwhile go on. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about 10 seconds. Each round first runs any main-looper tasks
        // that background work has posted.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checks again after the loop, so a timeout fails right here.
        assertTrue(condition.getAsBoolean());
    }

    NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    void runService() {
        Robolectric.buildService(MainService.class, new Intent().putExtra("force_fetch_setting", true)).create().startCommand(0, 1);
    }

    Notification runPush(String json) {
        // handleIntent runs on the test thread, so any notification already exists when it
        // returns.
        Robolectric.buildIntentService(MyNotificationExtender.class, new Intent().putExtra("receivedResult", json)).create().handleIntent();
        // The notification id is the push id. A push dropped by a filter therefore returns null.
        return shadowOf(notifications()).getNotification(pushId(json));
    }

    static int pushId(String json) {
        try {
            // org.json's getInt also accepts a numeric string, so "5" gives 5.
            return new JSONObject(json).getInt("id");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void settingsDownloadAppliesAndRemindsOfUpdate() throws Exception {
        // Seeds a setting the downloaded file will not send, to show that a full load removes it.
        put("AdsBackPeriod", "25");
        settings.putInt("ShowPolicy", 1);
        long jdn = com.bririlix.dateconvert.CalendarConverter.gregorianToJdn(2030, 1, 10);
        // islamic_day_correct pairs the day number for 2030/1/10 with 17; the converter screen
        // must later show Islamic day 17 for that date.
        String control = "{\"control\":{\"islamic_day_correct\":\"[[" + jdn + ",17]]\",\"ver_googleplay\":\"4.8\",\"show_update_notify\":\"1\","
                + "\"new_update_link\":\"" + server.url("/setting.txt") + "\",\"new_message_link\":\"" + server.url("/push.txt") + "\"}}";
        server.serve("/setting.txt", UpdateChecker.encrypt(control));
        server.serve("/push.txt", "{}");
        runService();
        // VerMarket9 takes ver_googleplay, so seeing "4.8" means the load has been applied.
        waitFor(() -> get("VerMarket9").equals("4.8"));

        // A full load removes what the file no longer sends.
        assertEquals("", get("AdsBackPeriod"));
        FromGregorian screen = Robolectric.buildActivity(FromGregorian.class).setup().get();
        com.bririlix.dateconvert.ScreensTest.show(screen, 2030, 1, 10);
        assertTrue(((TextView) screen.findViewById(R.id.islamic_numerical)).getText().toString().endsWith("/17"));

        // The update reminder is posted separately from the load, so it needs its own wait.
        waitFor(() -> shadowOf(notifications()).getNotification(1142753869) != null);
        Notification reminder = shadowOf(notifications()).getNotification(1142753869);
        assertEquals("my_channel_update", reminder.getChannelId());
        Intent open = shadowOf(reminder.contentIntent).getSavedIntent();
        assertTrue(open.getBooleanExtra("fromUpdateNotify", false));
        Robolectric.buildActivity(FromPersian.class, open).setup();
        // The update prompt is shown later than setup, so 2.5 seconds of main-looper time are
        // advanced before it is checked.
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(2500));
        assertTrue(ShadowDialog.getLatestDialog() instanceof cn.refactor.lib.colordialog.PromptDialog);
    }

    @Test
    public void pushIsShownOpenedAndCounted() throws Exception {
        String push = "{\"id\":\"5\",\"showNotify\":\"1\",\"myTitle\":\"Hello\",\"myAlert\":\"News today\",\"playSound\":\"0\","
                + "\"uri\":\"https://example.org/news\",\"sendStat\":\"1\",\"market\":\"all\",\"smallIcon\":\"no_such_icon\"}";
        server.serve("/setting.txt", UpdateChecker.encrypt("{\"control\":{\"new_update_link\":\"" + server.url("/setting.txt")
                + "\",\"new_message_link\":\"" + server.url("/push.txt") + "\"}}"));
        server.serve("/push.txt", push);
        // Clears earlier starts so the wait below sees only starts from this run.
        shadowOf(app).clearStartedServices();
        runService();
        waitFor(() -> shadowOf(app).peekNextStartedService() != null
                && MyNotificationExtender.class.getName().equals(shadowOf(app).peekNextStartedService().getComponent().getClassName()));
        Intent handed = shadowOf(app).getNextStartedService();
        // Robolectric does not run started services, so the queued handoff to
        // MyNotificationExtender is run by hand.
        Robolectric.buildIntentService(MyNotificationExtender.class, handed).create().handleIntent();
        Notification shown = shadowOf(notifications()).getNotification(5);
        assertEquals("Hello", shown.extras.getString(Notification.EXTRA_TITLE));
        // With sendStat 1, showing the push posts one form with tag push_stat, the message id and
        // shown set to 1.
        waitFor(() -> server.forms().size() == 1);
        Map<String, String> stat = server.forms().get(0);
        assertEquals("push_stat", stat.get("tag"));
        assertEquals("5", stat.get("message_id"));
        assertEquals("1", stat.get("shown"));

        // A tap goes through MyHandleIntent and MyJsonActivity to the push's uri.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        Robolectric.buildIntentService(MyHandleIntent.class, tap).create().handleIntent();
        Intent trampoline = shadowOf(app).getNextStartedActivity();
        assertEquals(MyJsonActivity.class.getName(), trampoline.getComponent().getClassName());
        // Only create() runs. The activity opens the uri with ACTION_VIEW and finishes inside
        // onCreate.
        MyJsonActivity activity = Robolectric.buildActivity(MyJsonActivity.class, trampoline).create().get();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/news", view.getDataString());
        assertTrue(activity.isFinishing());
        // The tap posts a second form, carrying click set to 1.
        waitFor(() -> server.forms().size() == 2);
        assertEquals("1", server.forms().get(1).get("click"));
    }

    @Test
    public void pushFiltersDropWhatDoesNotApply() {
        // The fields every push below shares; each case adds filter fields to them.
        String base = "\"showNotify\":\"1\",\"myTitle\":\"T\",\"myAlert\":\"A\",\"playSound\":\"0\"";
        // Each of these adds one filter field whose condition does not hold here: expiration,
        // market, appVersionCode, ifPurchase or ifExistPackage.
        String[] dropped = {
                "{\"id\":\"11\"," + base + ",\"expiration\":\"2001/01/01 00:00:00\"}",
                "{\"id\":\"12\"," + base + ",\"market\":\"bazaar\"}",
                "{\"id\":\"13\"," + base + ",\"appVersionCode\":\"v)79\"}",
                "{\"id\":\"14\"," + base + ",\"ifPurchase\":\"yes\"}",
                "{\"id\":\"15\"," + base + ",\"ifExistPackage\":\"com.not.installed\"}",
        };
        // The push itself is the assertion message, so a failure names its case.
        for (String push : dropped) assertEquals(push, null, runPush(push));
        String[] shown = {
                "{\"id\":\"21\"," + base + ",\"expiration\":\"2999/01/01 00:00:00\",\"market\":\"google\"}",
                "{\"id\":\"22\"," + base + ",\"appVersionCode\":\"v(80\",\"ifPurchase\":\"no\"}",
                "{\"id\":\"23\"," + base + ",\"appVersionCode\":\"79\",\"ifNotExistPackage\":\"com.not.installed\"}",
        };
        for (String push : shown) assertNotNull(push, runPush(push));

        // An unsubscribe push silences the later ones.
        runPush("{\"id\":\"30\",\"unsubscribe\":\"1\"}");
        assertEquals(null, runPush("{\"id\":\"31\"," + base + "}"));
    }

    @Test
    public void parserFullAndQuickLoads() {
        // The third argument is false. A numeric ads_back_period is read back as the text "30".
        assertTrue(RemoteControlParser.saveControlData(app, "{\"control\":{\"ads_back_period\":30,\"pay_url\":\"http://pay\",\"update_period\":\"60\"}}", false));
        assertEquals("30", get("AdsBackPeriod"));
        // A quick load (a setSetting push) changes what it sends and keeps the rest.
        Robolectric.buildIntentService(MyNotificationExtender.class, new Intent().putExtra("receivedResult",
                "{\"id\":\"40\",\"setSetting\":\"1\",\"control\":{\"ads_back_period\":5}}")).create().handleIntent();
        assertEquals("5", get("AdsBackPeriod"));
        assertEquals("http://pay", get("PayUrl"));
        // A full load keeps only what it sends.
        assertTrue(RemoteControlParser.saveControlData(app, "{\"control\":{\"update_period\":\"90\"}}", false));
        // A full load clears PayUrl, which it no longer sends, and stores update_period as UpTime.
        assertEquals("", get("PayUrl"));
        assertEquals("90", get("UpTime"));
        // A non-number for an int field fails the load.
        assertFalse(RemoteControlParser.saveControlData(app, "{\"control\":{\"ads_back_period\":\"soon\"}}", false));
    }
}
