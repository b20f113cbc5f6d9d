/*
 * Fakes the store's referrer service through Robolectric's package manager and bind shadows, then
 * checks what InstallReferrer does with it. It must read the details once and store the referrer
 * string and an attempt count in prefs. Once rebuilt with no stored referrer and five attempts
 * used, it must tell its listeners null. The second half clears the singleton by reflection, so
 * getInstance builds a fresh reader that starts from the edited prefs.
 */
package com.appbrain.core;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.appbrain.common.PreferenceManager;
import com.appbrain.util.AppContext;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static com.bririlix.dateconvert.common.RemoteTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The install referrer is read once through the store's referrer service and kept; without one, listeners hear null. */
@RunWith(RobolectricTestRunner.class)
public class ReferrerTest {

    @Test
    public void referrerIsReadOnceAndStored() throws Exception {
        // Both times are given in seconds, and the stub returns them under the *_seconds keys.
        playStoreReports("utm_source=test&utm_medium=banner", 1_700_000_000L, 1_700_000_100L);
        api.ApplicationInitializer.initialize(RuntimeEnvironment.getApplication());
        InstallReferrer referrer = InstallReferrer.getInstance(RuntimeEnvironment.getApplication());
        // Each poll idles the main looper so the bind callback and the service call can run; the
        // latch reaching zero marks the read as done.
        waitFor(() -> {
            shadowOf(getMainLooper()).idle();
            return referrer.latch.getCount() == 0;
        });
        InstallReferrer.ReferrerDetails details = referrer.awaitReferrer(1, TimeUnit.SECONDS);
        assertEquals("utm_source=test&utm_medium=banner", details.installReferrer);
        // The click timestamp comes back in the seconds the service sent, without conversion to
        // milliseconds.
        assertEquals(1_700_000_000, details.referrerClickTimestamp);
        assertEquals("utm_source=test&utm_medium=banner", AppContext.getInstance().getPrefs().getString("install_referrer", null));
        // One successful read counts as one stored attempt.
        assertEquals(1, AppContext.getInstance().getPrefs().getInt("install_referrer_attempts", 0));

        // No stored referrer and the five attempts used up: listeners hear null.
        AppContext.getInstance().getPrefs().edit().remove("install_referrer").putInt("install_referrer_attempts", 5).commit();
        // Nulling the static instance makes the next getInstance create a new reader instead of
        // returning the one that already holds a result.
        Field instance = InstallReferrer.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Any work posted to PreferenceManager behind this blocking task waits until hold counts
        // down, which leaves time to add the listener below first.
        CountDownLatch hold = new CountDownLatch(1);
        PreferenceManager.getInstance().post(() -> {
            try { hold.await(); } catch (InterruptedException e) { }
        });
        InstallReferrer later = InstallReferrer.getInstance(RuntimeEnvironment.getApplication());
        List<Object> heard = new ArrayList<>();
        later.listeners.add(heard::add);
        hold.countDown();
        // Exactly one notification is expected, and the next assertion requires that it carries
        // null.
        waitFor(() -> heard.size() == 1);
        assertNull(heard.get(0));
    }

    /** The store's referrer service, as the referrer library finds and binds it on a phone. */
    private static void playStoreReports(String referrer, long clickSeconds, long beginSeconds) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        // The store's package is installed first; the service is then registered under that
        // package.
        store.versionCode = 80837300;
        shadowOf(app.getPackageManager()).installPackage(store);
        ComponentName service = new ComponentName(store.packageName, "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        ResolveInfo resolved = new ResolveInfo();
        resolved.serviceInfo = new ServiceInfo();
        resolved.serviceInfo.packageName = service.getPackageName();
        resolved.serviceInfo.name = service.getClassName();
        // Registering a ResolveInfo for the bind intent with this component lets a service lookup
        // for that intent find the store's service.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(service), resolved);
        // Binding to this component hands back the stub below as the service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(service, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) {
                Bundle details = new Bundle();
                details.putString("install_referrer", referrer);
                details.putLong("referrer_click_timestamp_seconds", clickSeconds);
                details.putLong("install_begin_timestamp_seconds", beginSeconds);
                return details;
            }
        });
    }
}
