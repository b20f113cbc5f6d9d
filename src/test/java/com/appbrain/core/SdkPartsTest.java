/*
 * Runs three checks on SDK parts. InstalledPackagesFeed counts store-installed packages by install
 * age and does not recount right after a run. Bootstrapper's DnsPrefetchTask resolves the host
 * list from settings, but not again within minutes. ErrorLogger warnings reach EventReporter
 * throttled, after the startup ping. The @Before makes the test Application the AppContext,
 * through which every part reads its prefs and settings.
 */
package com.appbrain.core;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.appbrain.util.AppContext;
import com.appbrain.util.ErrorLogger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import requestproto.Payload;
import sdkproto.Event;

import static com.bririlix.dateconvert.ScreensTest.idle;
import static com.bririlix.dateconvert.common.RemoteTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SDK's installed-packages feed, DNS prefetch, and its reports to the server. */
@RunWith(RobolectricTestRunner.class)
public class SdkPartsTest {
    private Application app;

    @Before
    public void sdkContext() {
        app = RuntimeEnvironment.getApplication();
        AppContext.set(app);
    }

    /**
     * Builds a package first installed installedAgo milliseconds before now; the caller sets its
     * installer separately.
     */
    static PackageInfo storeApp(String name, long installedAgo) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.firstInstallTime = System.currentTimeMillis() - installedAgo;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        return info;
    }

    @Test
    public void installedPackagesFeedCountsStoreInstallsOncePerHour() throws Exception {
        long day = 24 * 3600_000L;
        // Three store installs aged 2, 20 and 100 days give acCount 3, ac7Count 1 (only the 2-day
        // one) and ac30Count 2 (2 and 20 days). The fourth package gets no installer, so it is not
        // counted.
        for (PackageInfo info : new PackageInfo[]{storeApp("com.example.a", 2 * day), storeApp("com.example.b", 20 * day),
                storeApp("com.example.c", 100 * day), storeApp("com.farsitel.bazaar", 400 * day)}) {
            shadowOf(app.getPackageManager()).installPackage(info);
            if (!info.packageName.equals("com.farsitel.bazaar"))
                app.getPackageManager().setInstallerPackageName(info.packageName, "com.android.vending");
        }
        InstalledPackagesFeed feed = InstalledPackagesFeed.getInstance();
        feed.update();
        // A nonzero pref_vector marks the end of the first update, which runs off the test thread.
        waitFor(() -> AppContext.getInstance().getPrefs().getLong("pref_vector", 0) != 0);
        InstalledPackagesFeed.PackageStats stats = (InstalledPackagesFeed.PackageStats) feed.getValue();
        assertEquals(3, stats.getAcCount());
        assertEquals(1, stats.getAc7Count());
        assertEquals(2, stats.getAc30Count());
        assertEquals(1, stats.getFlags()[0]);  // one known store installed

        long stamp = AppContext.getInstance().getPrefs().getLong("pref_vector", 0);
        // A one-day-old store install would raise acCount to 4 if counted. Because the second
        // update comes right after the first, the stamp and the count of 3 must stay as they were.
        shadowOf(app.getPackageManager()).installPackage(storeApp("com.example.d", day));
        app.getPackageManager().setInstallerPackageName("com.example.d", "com.android.vending");
        feed.update();
        // The fixed sleep gives a background recount time to run; an unchanged stamp afterwards
        // shows that none did.
        Thread.sleep(300);
        assertEquals(stamp, AppContext.getInstance().getPrefs().getLong("pref_vector", 0));
        assertEquals(3, ((InstalledPackagesFeed.PackageStats) feed.getValue()).getAcCount());
    }

    @Test
    public void dnsPrefetchResolvesTheListAtMostEveryEightMinutes() {
        Bootstrapper bootstrapper = Bootstrapper.getInstance();
        // With no "pdn" setting there is nothing to resolve, so lastAddresses stays null.
        bootstrapper.new DnsPrefetchTask().run();
        assertEquals(null, bootstrapper.lastAddresses);  // nothing to resolve
        AppContext.getInstance().getSettings().edit().putString("pdn", "localhost").commit();
        bootstrapper.new DnsPrefetchTask().run();
        long first = bootstrapper.lastResolveTime;
        assertEquals("localhost", bootstrapper.lastAddresses);
        // One minute later the run is skipped and the resolve time is unchanged. After eight more
        // minutes (nine in all) it resolves again.
        idle(60_000);
        bootstrapper.new DnsPrefetchTask().run();
        assertEquals(first, bootstrapper.lastResolveTime);
        idle(8 * 60_000);
        bootstrapper.new DnsPrefetchTask().run();
        assertTrue(bootstrapper.lastResolveTime > first);
    }

    /**
     * Parses the payload's data bytes as an Event so that its message, tag and params can be
     * checked.
     */
    static Event data(Payload.Builder payload) throws Exception {
        return Event.parseFrom(payload.getData());
    }

    @Test
    public void warningsAreReportedThrottledAndThePingIsSent() throws Exception {
        AppBrainSdk.getInstance().initialize(app, true);
        waitFor(() -> {
            for (Payload.Builder payload : EventReporter.getInstance().sent())
                if (payload.getMessage().equals("ping")) return true;
            return false;
        });
        // Clearing the list after the ping leaves only the warnings to count.
        EventReporter.getInstance().sent().clear();
        // Of 25 warnings, 1 to 10 are each sent (10 reports) and after that only warning 20 is,
        // which makes 11. Index 10 is therefore warning 20, tagged throttle10.
        for (int i = 1; i <= 25; i++) ErrorLogger.warn("warning " + i);
        // Warnings 1 to 10 each, then only every tenth.
        assertEquals(11, EventReporter.getInstance().sent().size());
        Event twentieth = data(EventReporter.getInstance().sent().get(10));
        assertEquals("warning 20", twentieth.getMessage());
        assertEquals("throttle10", twentieth.getTag());
        assertEquals("event", twentieth.getParams());
    }
}
