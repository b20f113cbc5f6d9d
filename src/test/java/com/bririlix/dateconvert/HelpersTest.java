/*
 * Exercises helpers that no screen calls, each against a local fake. The location fetcher reads a
 * JSON reply from a LocalServer on this machine, and the countdown helper runs on the paused main
 * looper that ScreensTest.idle advances. The measurement client forwards to a MeasurementDelegate,
 * whose recorded events and properties the test reads back. Only the test application's
 * PrefsDatabase instance is shared between the tests.
 */
package com.bririlix.dateconvert;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.MeasurementDelegate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.measurement.MeasurementClient;
import app.prefs.CountDownTimerHelper;
import app.prefs.PrefsDatabase;
import app.services.LocationFetcher;
import localserver.LocalServer;

import static com.bririlix.dateconvert.ScreensTest.idle;
import static com.bririlix.dateconvert.common.RemoteTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The public helpers no screen calls, and the measurement client of the library copy. */
public class HelpersTest extends AppTest {

    @Test
    public void locationFetcherStoresTheCountryCode() throws Exception {
        // The server is stopped in the finally block, so a failed assertion does not leave it
        // running for later tests.
        LocalServer server = new LocalServer();
        try {
            server.serve("/ip.json", "{\"status\":\"success\",\"countryCode\":\"ir\"}");
            List<String> heard = new ArrayList<>();
            // The listener gets the raw "ir" while PrefsDatabase holds "IR", so only the stored
            // copy is upper-cased. waitFor polls because execute returns before the reply arrives.
            new LocationFetcher(RuntimeEnvironment.getApplication(), server.url("/ip.json"), "countryCode", heard::add).execute();
            waitFor(() -> heard.size() == 1);
            assertEquals("ir", heard.get(0));
            assertEquals("IR", PrefsDatabase.getInstance(RuntimeEnvironment.getApplication()).getString("countryCode", ""));
            // A key the reply lacks gives null and keeps the stored code.
            new LocationFetcher(RuntimeEnvironment.getApplication(), server.url("/ip.json"), "country", heard::add).execute();
            waitFor(() -> heard.size() == 2);
            assertEquals(null, heard.get(1));
            assertEquals("IR", PrefsDatabase.getInstance(RuntimeEnvironment.getApplication()).getString("countryCode", ""));
        } finally {
            server.stop();
        }
    }

    @Test
    public void countDownTicksFinishesAndCancels() {
        List<Long> ticks = new ArrayList<>();
        // Runs for 3000 ms with a 1000 ms interval. onFinished records -1 so the finish can be
        // told apart from a remaining-time value, and idling 3500 ms lets every tick and the
        // finish run.
        CountDownTimerHelper timer = new CountDownTimerHelper(3000, 1000) {
            @Override public void onFinished() { ticks.add(-1L); }
            @Override public void onTimerTick(long left) { ticks.add(left); }
        };
        timer.start();
        idle(3500);
        assertTrue(timer.isFinished());
        assertEquals(-1L, (long) ticks.get(ticks.size() - 1));
        // At least three entries, ticks plus the final -1, without fixing the exact number of
        // ticks.
        assertTrue(ticks.size() >= 3);

        List<Long> cancelled = new ArrayList<>();
        CountDownTimerHelper stopped = new CountDownTimerHelper(3000, 1000) {
            @Override public void onFinished() { cancelled.add(-1L); }
            @Override public void onTimerTick(long left) { cancelled.add(left); }
        };
        stopped.start();
        // Cancelling before any looper time passes means the 3500 ms idle must produce no finish
        // at all.
        stopped.cancel();
        idle(3500);
        assertFalse(stopped.isFinished());
        assertFalse(cancelled.contains(-1L));
    }

    @Test
    public void measurementCallsReachTheDelegate() {
        MeasurementDelegate delegate = MeasurementDelegate.getInstance(RuntimeEnvironment.getApplication(), "1:123:android:abc", null, null, null);
        MeasurementClient client = new MeasurementClient(delegate);
        Bundle defaults = new Bundle();
        defaults.putString("screen", "converter");
        client.setDefaultEventParameters(defaults);
        Bundle params = new Bundle();
        params.putInt("value", 3);
        client.logEvent("app", "convert", params);
        // The event name and the default parameter both appear in the first recorded bundle, so
        // the defaults are merged into each logged event.
        assertEquals("convert", delegate.events().get(0).getString("name"));
        assertEquals("converter", delegate.events().get(0).getString("screen"));
        client.setUserProperty("app", "calendar", "persian");
        client.setUserId("u1");
        assertEquals("persian", client.getUserProperties("app", null, true).get("calendar"));
        // The id given to setUserId is read back as the "_id" user property.
        assertEquals("u1", client.getUserProperties("app", null, true).get("_id"));
        client.setCurrentScreen(Robolectric.buildActivity(AboutActivity.class).setup().get(), "About", null);
        assertEquals("About", client.getCurrentScreenName());
        assertEquals(AboutActivity.class.getName(), client.getCurrentScreenClass());
        assertEquals("1:123:android:abc", client.getGmpAppId());
        // Java evaluates the left operand first, so each getTimestamp call must return one more
        // than the call before it.
        assertEquals(client.getTimestamp() + 1, client.getTimestamp());
        Bundle property = new Bundle();
        property.putString("origin", "app");
        property.putString("name", "trial");
        assertEquals("trial", client.setConditionalUserPropertyAndGet(property).getString("name"));
        // Looking up "tr" finds the stored "trial", so the second argument matches as a name
        // prefix. After the clear, not even the empty prefix finds anything.
        assertEquals(1, client.getConditionalUserProperties("app", "tr").size());
        client.clearConditionalUserProperty("app", "trial", null);
        assertEquals(0, client.getConditionalUserProperties("app", "").size());
    }
}
