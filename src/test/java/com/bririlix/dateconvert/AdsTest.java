/*
 * Drives FromPersian, FromGregorian and FromIslamic through their ad paths under Robolectric with
 * the MobileAds test double. Cases cover the first-launch ad, the exit ad behind a wait dialog and
 * the ad before switching calendars. Others cover skipping the ad inside the interval, on load
 * failure or after purchase, and remote values that pick versions, intervals and provider. Remote
 * values go into PrefsDatabase with both key and value passed through UpdateChecker.encrypt. Each
 * test starts with ShowPolicy set to 1, and @After turns ad loading back on.
 */
package com.bririlix.dateconvert;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.bririlix.dateconvert.common.UpdateChecker;
import com.google.android.gms.ads.MobileAds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.prefs.PrefsDatabase;

import static com.bririlix.dateconvert.ScreensTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdsTest extends AppTest {
    private PrefsDatabase settings;

    @Before
    public void acceptPolicy() {
        settings = PrefsDatabase.getInstance(RuntimeEnvironment.getApplication());
        // ShowPolicy 1 is stored before any screen is built, so setup() runs as it does after
        // consent.
        settings.putInt("ShowPolicy", 1);
    }

    @After
    public void loadsWork() {
        // setLoadsFail is static, so it is reset after every test; otherwise a failing state would
        // carry into the next test.
        MobileAds.setLoadsFail(false);
    }

    void remote(String key, String value) {
        // Both the key and the value are encrypted, so a plain key such as "AdsBackPeriod" is
        // never stored as is.
        settings.putString(UpdateChecker.encrypt(key), UpdateChecker.encrypt(value));
    }

    /** The showing full-screen ad, or null: a dialog whose content holds a Close button. */
    static Dialog shownAd() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walks shown dialogs from newest to oldest, so the latest ad wins. It skips dialogs that
        // are hidden or have no content view, and matches content whose first child has exactly
        // two children, the second a Button.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            if (!dialog.isShowing() || dialog.findViewById(android.R.id.content) == null) continue;
            ViewGroup content = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
            if (content != null && content.getChildCount() == 2 && content.getChildAt(1) instanceof Button) return dialog;
        }
        return null;
    }

    static void closeAd() {
        Dialog ad = shownAd();
        ((ViewGroup) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        // A short idle lets the close click's callbacks run before the caller checks the screen.
        idle(10);
    }

    /** FromPersian after consent: the first-launch app-open ad shows and is closed. */
    static ActivityController<FromPersian> startPastFirstAd() {
        ActivityController<FromPersian> controller = Robolectric.buildActivity(FromPersian.class).setup();
        // Two seconds of idling let the first-launch ad load and show before it is closed.
        idle(2000);
        closeAd();
        return controller;
    }

    @Test
    public void exitAdShowsAfterWaitDialogAndLeavesWhenClosed() {
        FromPersian activity = startPastFirstAd().get();
        // lastShownTime is static. Moving it back 61 s puts the last ad past the 60 000 ms
        // boundary that the interval test below pins down.
        InterstitialAds.lastShownTime -= 61_000;  // the app-open ad closed 61 s ago
        activity.onBackPressed();
        activity.onBackPressed();
        // After the two back presses a ProgressDialog is showing, and the screen waits for the ad
        // instead of finishing.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(activity.isFinishing());
        // The ad shows one second after the wait dialog, and the screen finishes only once it is
        // closed.
        idle(1000);
        closeAd();
        idle(1000);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void switchAdShowsThenOpensTheOtherCalendar() {
        remote("AdsBackPeriod", "0");
        FromPersian activity = startPastFirstAd().get();
        InterstitialAds.lastShownTime -= 61_000;
        Spinner spinner = activity.getSupportActionBar().getCustomView().findViewById(R.id.spinner_actionbar);
        // Item 1 opens FromGregorian, but no activity is started while the ad shows; it starts
        // only after closeAd.
        spinner.setSelection(1, false);
        idle(1500);
        assertTrue(shownAd() != null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        closeAd();
        idle(1000);
        assertEquals(FromGregorian.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutAdOrInsideIntervalTheScreenLeavesAtOnce() {
        FromPersian inside = startPastFirstAd().get();
        // With no time shift the last ad closed moments ago, which is inside the interval, so two
        // presses finish the screen at once.
        inside.onBackPressed();
        inside.onBackPressed();
        assertTrue(inside.isFinishing());

        MobileAds.setLoadsFail(true);
        // Even outside the interval (lastShownTime 0), failed loads leave no ad, so item 2 starts
        // FromIslamic after just 100 ms.
        setStatic(InterstitialAds.class, "lastShownTime", 0L);
        FromGregorian noAd = Robolectric.buildActivity(FromGregorian.class).setup().get();
        idle(2000);
        Spinner spinner = noAd.getSupportActionBar().getCustomView().findViewById(R.id.spinner_actionbar);
        spinner.setSelection(2, false);
        idle(100);
        assertEquals(FromIslamic.class.getName(), shadowOf(noAd).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void purchasedAppSetsUpAndShowsNoAd() {
        // The purchase flag is written encrypted into the UserInfo prefs before the screen is
        // built. Neither the first-launch ad nor the exit ad then shows, even outside the
        // interval.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", 0).edit()
                .putString(UpdateChecker.encrypt("BUY_AND_SUPPORT"), UpdateChecker.encrypt("Purchase done")).commit();
        ActivityController<FromPersian> controller = Robolectric.buildActivity(FromPersian.class).setup();
        FromPersian activity = controller.get();
        idle(2000);
        assertNull(shownAd());
        InterstitialAds.lastShownTime -= 61_000;
        activity.onBackPressed();
        activity.onBackPressed();
        assertNull(shownAd());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void remoteRulesPickVersionsIntervalsAndProvider() {
        FromPersian activity = Robolectric.buildActivity(FromPersian.class).setup().get();
        Ads ads = new Ads(activity, activity);
        // With no value stored the version is not reached; 79 counts as reached and 80 does not.
        assertFalse(ads.isNoExitAdsVersionReached());
        remote("NoExitAdsVersion", "79");
        assertTrue(ads.isNoExitAdsVersionReached());
        remote("NoExitAdsVersion", "80");
        assertFalse(ads.isNoExitAdsVersionReached());
        remote("AdsBackPeriod", "25");
        assertEquals(25, ads.getAdsBackPeriod());
        remote("IntervalDisplayAdsPeriod", "not a number");
        // A value that is not a number falls back to 60.
        assertEquals(60, Ads.getIntervalDisplayAdsPeriod(settings));

        InterstitialAds interstitial = new InterstitialAds(activity, ads, 2);
        // The boundary is exact: 59 000 ms since the last ad is too early, and 60 000 ms is
        // allowed.
        InterstitialAds.lastShownTime = System.currentTimeMillis() - 59_000;
        assertFalse(interstitial.isTimeValidToDisplay());
        InterstitialAds.lastShownTime = System.currentTimeMillis() - 60_000;
        assertTrue(interstitial.isTimeValidToDisplay());

        // With Google sent off and the no-Google exit version reached, exit shows a Tapsell ad.
        remote("GoogleAdMobControl", "0");
        remote("TapsellControl1", "1");
        remote("NoGoogleExitAdsVersion", "1");
        remote("NoExitAdsVersion", "0");
        // Zeroing lastShownTime keeps the new screen's first-launch ad from being blocked by the
        // interval.
        setStatic(InterstitialAds.class, "lastShownTime", 0L);
        FromPersian tapsell = Robolectric.buildActivity(FromPersian.class).setup().get();
        idle(2000);
        closeAd();
        InterstitialAds.lastShownTime -= 61_000;
        tapsell.onBackPressed();
        tapsell.onBackPressed();
        idle(1000);
        Dialog ad = shownAd();
        // The ad content's first child is a TextView whose text names the provider.
        assertEquals("Tapsell ad", ((TextView) ((ViewGroup) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).getText().toString());
    }
}
