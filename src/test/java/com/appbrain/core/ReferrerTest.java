package com.appbrain.core;

import com.appbrain.common.PreferenceManager;
import com.appbrain.util.AppContext;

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

/** The install referrer is read once through the store's client and kept; without one, listeners hear null. */
@RunWith(RobolectricTestRunner.class)
public class ReferrerTest {

    @Test
    public void referrerIsReadOnceAndStored() throws Exception {
        f1.a_2.setReferrer("utm_source=test&utm_medium=banner", 1_700_000_000L, 1_700_000_100L);
        api.ApplicationInitializer.initialize(RuntimeEnvironment.getApplication());
        InstallReferrer referrer = InstallReferrer.getInstance(RuntimeEnvironment.getApplication());
        waitFor(() -> {
            shadowOf(getMainLooper()).idle();
            return referrer.latch.getCount() == 0;
        });
        InstallReferrer.ReferrerDetails details = referrer.awaitReferrer(1, TimeUnit.SECONDS);
        assertEquals("utm_source=test&utm_medium=banner", details.installReferrer);
        assertEquals(1_700_000_000, details.referrerClickTimestamp);
        assertEquals("utm_source=test&utm_medium=banner", AppContext.getInstance().getPrefs().getString("install_referrer", null));
        assertEquals(1, AppContext.getInstance().getPrefs().getInt("install_referrer_attempts", 0));

        // No stored referrer and the five attempts used up: listeners hear null.
        AppContext.getInstance().getPrefs().edit().remove("install_referrer").putInt("install_referrer_attempts", 5).commit();
        Field instance = InstallReferrer.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        CountDownLatch hold = new CountDownLatch(1);
        PreferenceManager.getInstance().post(() -> {
            try { hold.await(); } catch (InterruptedException e) { }
        });
        InstallReferrer later = InstallReferrer.getInstance(RuntimeEnvironment.getApplication());
        List<Object> heard = new ArrayList<>();
        later.listeners.add(heard::add);
        hold.countDown();
        waitFor(() -> heard.size() == 1);
        assertNull(heard.get(0));
    }
}
