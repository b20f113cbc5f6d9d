/*
 * Each screen keeps one instance, which holds at most one preloaded ad: either an AdMob
 * InterstitialAd or a Tapsell ad id. loadAd2 picks the provider, and a generation counter lets
 * cancelLoading void the callbacks of loads it abandons. showWaitDialog takes the held ad, clears
 * it and shows it after a delay. The static times are shared by every instance: lastShownTime
 * spaces out full-screen ads, and the backgrounded and return times decide whether a return from
 * the background was long enough.
 */
package com.bririlix.dateconvert;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import ir.tapsell.sdk.Tapsell;
import ir.tapsell.sdk.TapsellAdRequestListener;
import ir.tapsell.sdk.TapsellAdShowListener;

import app.prefs.LocaleHelper;
import app.prefs.Logger;
import app.prefs.PrefsDatabase;

import com.bririlix.dateconvert.common.UpdateChecker;

/**
 * Full-screen ads of a screen: loads one ad from the provider the remote controls pick, shows it
 * after a short wait dialog and reports loaded, opened, dismissed and failed with the type the
 * screen gave (1 exit, 4 calendar switch). The statics keep the process-wide ad clock that the
 * app-open ad shares.
 */
public class InterstitialAds {
    /**
     * When the last full-screen ad closed.
     */
    public static long lastShownTime = 0;
    /**
     * Both are wall-clock milliseconds and stay zero until markBackgrounded or onLifecycleStart
     * first runs.
     */
    private static long backgroundedTime = 0, returnTime = 0;
    private static final String TAPSELL_ZONE = "YOUR_TAPSELL_ZONE_ID";

    public interface AdDisplayListener {
        void onAdLoaded2(int adType);

        void onAdDismissed(int adType);

        void onAdOpened(int adType);

        void onAdFailed(int adType);
    }

    private final Activity activity;
    private final Ads ads;
    private final PrefsDatabase settings;
    /**
     * A main-looper handler, so the delayed show runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdDisplayListener listener;
    private String showEvent = "", preloadEvent = "";
    private InterstitialAd loadedAd;
    private String tapsellAdId;
    private HolidayTable.AdType currentAdType = HolidayTable.AdType.AD_Null;
    /**
     * loading blocks overlapping loads, and paused blocks new loads while the screen is away.
     */
    private boolean loading, paused;
    /**
     * Bumped by each load and by cancelLoading; a callback whose captured value differs is
     * ignored.
     */
    private int loadGeneration;
    private ProgressDialog waitDialog;

    public InterstitialAds(Activity activity, Ads ads, int mode) {
        this.activity = activity;
        this.ads = ads;
        this.settings = PrefsDatabase.getInstance(activity.getApplicationContext());
    }

    public static void markBackgrounded() {
        backgroundedTime = System.currentTimeMillis();
    }

    public static void onLifecycleStart() {
        returnTime = System.currentTimeMillis();
    }

    /**
     * Whether the app stayed in the background at least the remote return period (seconds).
     * A start that never went to the background counts as exceeded.
     */
    public static boolean isBackgroundIntervalExceeded(PrefsDatabase settings) {
        if (backgroundedTime == 0) return true;
        // E.g. backgrounded at 1,000,000 ms and back at 1,031,000 ms with the default 30 s: 31,000
        // >= 30,000, so the period is exceeded. If onLifecycleStart has not run since
        // markBackgrounded, the difference is negative and the check fails.
        return returnTime - backgroundedTime >= Ads.getRemoteInt(settings, "ElapsedReturnAppAdsPeriod", 30) * 1000L;
    }

    /**
     * The first provider whose remote control is 1: Google AdMob (on unless sent off), then
     * Tapsell; AD_DISABLE when neither is on.
     */
    HolidayTable.AdType pickAdType() {
        if (Ads.getRemoteInt(settings, "GoogleAdMobControl", 1) == 1) return HolidayTable.AdType.AD_GoogleAdMob;
        if (Ads.getRemoteInt(settings, "TapsellControl1", 0) == 1) return HolidayTable.AdType.AD_TapSell;
        return HolidayTable.AdType.AD_DISABLE;
    }

    public void setEventNames(String flurryShow, String firebaseShow, String flurryPreload, String firebasePreload) {
        showEvent = flurryShow;
        preloadEvent = flurryPreload;
    }

    public void setAdListener(AdDisplayListener listener) {
        this.listener = listener;
    }

    public boolean isAdAvailable() {
        return loadedAd != null || tapsellAdId != null;
    }

    public boolean isTimeValidToDisplay() {
        // E.g. with the default 60 s after a close at time t, a call at t+59 s is false and one at
        // t+60 s is true; while lastShownTime is 0 the result is true.
        return System.currentTimeMillis() - lastShownTime >= Ads.getIntervalDisplayAdsPeriod(settings) * 1000L;
    }

    public HolidayTable.AdType getCurrentAdType() {
        return currentAdType;
    }

    /**
     * Loads the next ad unless one is held or loading, the screen is paused, consent is missing
     * or the purchase removed ads.
     */
    public void loadAd2() {
        // Returning early keeps at most one ad held or loading; a paused screen picks loading up
        // again through onResume.
        if (isAdAvailable() || loading || paused || !ads.isConsented() || App.getInstance().isAdsDisabled()) return;
        currentAdType = pickAdType();
        // Each load captures its own generation, so its callbacks can tell whether cancelLoading
        // or a newer load has superseded it.
        final int generation = ++loadGeneration;
        // The Tapsell path returns after its request, so it never falls through to AdMob.
        if (currentAdType == HolidayTable.AdType.AD_TapSell) {
            loading = true;
            Tapsell.requestAd(activity, TAPSELL_ZONE, new TapsellAdRequestListener() {
                @Override
                public void onAdAvailable(String adId) {
                    // A stale callback is dropped without touching loading, because a newer load
                    // or a cancel now owns that flag.
                    if (generation != loadGeneration) return;
                    loading = false;
                    tapsellAdId = adId;
                    FlurryAgent.logEvent(preloadEvent, false);
                    // onAdLoaded2 gets 0, not the screen's ad type, which is only passed in at
                    // show time.
                    if (listener != null) listener.onAdLoaded2(0);
                }

                @Override
                public void onError(String message) {
                    // A failed Tapsell request only clears loading; nothing is held, so a later
                    // loadAd2 may try again.
                    if (generation == loadGeneration) loading = false;
                }
            });
            return;
        }
        // AD_DISABLE loads nothing and leaves loading false.
        if (currentAdType != HolidayTable.AdType.AD_GoogleAdMob) return;
        loading = true;
        String unitId = UpdateChecker.decrypt(settings.getString(UpdateChecker.encrypt("AdMob_AdUnit_Interstitial"), UpdateChecker.encrypt("YOUR_INTERSTITIAL_AD_UNIT_ID")));
        InterstitialAd.load(activity, unitId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                if (generation != loadGeneration) return;
                loading = false;
                loadedAd = ad;
                FlurryAgent.logEvent(preloadEvent, false);
                if (listener != null) listener.onAdLoaded2(0);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError error) {
                if (generation != loadGeneration) return;
                loading = false;
                Logger.logVerbose("AAA", "interstitial load failed " + error.getMessage());
            }
        });
    }

    /**
     * Shows the wait dialog for the remote delay (seconds), then the held ad. The listener hears
     * the outcome with adType.
     */
    public void showWaitDialog(String msg, final int adType) {
        // Both held ads are copied before the fields are cleared, so the delayed task shows the ad
        // taken now even if a new load fills the fields meanwhile.
        final InterstitialAd ad = loadedAd;
        final String tapsellAd = tapsellAdId;
        // With nothing held, the listener hears the failure at once and no dialog appears.
        if (!isAdAvailable()) {
            if (listener != null) listener.onAdFailed(adType);
            return;
        }
        // Clearing the fields makes the ad single-use and lets loadAd2 fetch the next one while
        // this one waits.
        loadedAd = null;
        tapsellAdId = null;
        waitDialog = new ProgressDialog(activity);
        waitDialog.setMessage(msg.length() > 0 ? msg : LocaleHelper.selectByLanguage("لطفا صبر کنید...", "Please wait..."));
        waitDialog.setCancelable(false);
        waitDialog.show();
        // The delay is IntervalPopupDisplayBeforeAds seconds, 1 by default, which gives 1000 ms.
        handler.postDelayed(() -> {
            if (waitDialog != null) waitDialog.dismiss();
            waitDialog = null;
            // If the screen is finishing by the time the delay ends, the taken ad is not shown.
            if (activity.isFinishing()) return;
            // A held Tapsell id is shown through Tapsell; otherwise the copied AdMob ad is used.
            if (tapsellAd != null) {
                Tapsell.showAd(activity, TAPSELL_ZONE, tapsellAd, new TapsellAdShowListener() {
                    @Override
                    public void onOpened() {
                        FlurryAgent.logEvent(showEvent, false);
                        if (listener != null) listener.onAdOpened(adType);
                    }

                    @Override
                    public void onClosed() {
                        // Closing restarts the spacing clock for every instance, because
                        // lastShownTime is static.
                        lastShownTime = System.currentTimeMillis();
                        if (listener != null) listener.onAdDismissed(adType);
                    }
                });
                return;
            }
            ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    FlurryAgent.logEvent(showEvent, false);
                    if (listener != null) listener.onAdOpened(adType);
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    lastShownTime = System.currentTimeMillis();
                    if (listener != null) listener.onAdDismissed(adType);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    // A failed show leaves lastShownTime alone, so it does not push back the next
                    // ad.
                    if (listener != null) listener.onAdFailed(adType);
                }
            });
            ad.show(activity);
        }, Ads.getRemoteInt(settings, "IntervalPopupDisplayBeforeAds", 1) * 1000L);
    }

    /**
     * Drops a load in flight and the wait dialog.
     */
    public void cancelLoading() {
        // Bumping the generation turns the callbacks of any load still in flight into no-ops.
        loadGeneration++;
        loading = false;
        // Removing every message also drops a pending delayed show, so an ad already taken by
        // showWaitDialog is not shown.
        handler.removeCallbacksAndMessages(null);
        if (waitDialog != null) waitDialog.dismiss();
        waitDialog = null;
    }

    public void pauseLoading() {
        // This only blocks new loads; a load already in flight still completes and stores its ad.
        paused = true;
    }

    public void onResume() {
        paused = false;
        // Resuming clears the pause and tries a load right away, though loadAd2's other guards may
        // still skip it.
        loadAd2();
    }

    public void logLaunchedFromHistory() {
        FlurryAgent.logEvent("Launched From History", false);
    }
}
