/*
 * Decides when the ads may start. Consent is the ShowPolicy flag, the screen must be resumed, and
 * a static flag lets the ad SDKs start only once per process. Remote settings go through
 * getRemoteInt, which encrypts both the key and the default before the lookup and then decrypts
 * the stored text, so an absent key yields the default.
 */
package com.bririlix.dateconvert;

import android.app.Activity;
import android.content.Context;

import app.prefs.InstallDates;
import app.prefs.Logger;
import app.prefs.PrefsDatabase;

import com.bririlix.dateconvert.common.UpdateChecker;

/**
 * Per-screen ad manager: consent, the start of the ad SDKs, and the remote ad settings that
 * RemoteControlParser stores (encrypted keys and values, ints as text).
 */
public class Ads {
    /**
     * Static, so it stays set across Ads instances; once it is true, no screen starts the SDKs
     * again.
     */
    private static boolean adsStarted;
    private final Context context;
    private final PrefsDatabase settings;
    private String adsTag = "";
    private boolean resumed;

    public Ads(Activity activity, Context context) {
        this.context = context;
        this.settings = PrefsDatabase.getInstance(context);
    }

    /**
     * A remote int setting; def when it is absent or not a number.
     */
    static int getRemoteInt(PrefsDatabase settings, String key, int def) {
        try {
            // The default is stored in encrypted text form too; e.g. an absent AdsBackPeriod
            // decrypts to "10" and parses to 10, while a stored value that is not a number returns
            // def.
            return Integer.parseInt(UpdateChecker.decrypt(settings.getString(UpdateChecker.encrypt(key), UpdateChecker.encrypt(def + ""))));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static String getAppOpenAdUnitId(PrefsDatabase settings) {
        return UpdateChecker.decrypt(settings.getString(UpdateChecker.encrypt("AdMob_AdUnit_AppOpenAd"), UpdateChecker.encrypt("YOUR_APP_OPEN_AD_UNIT_ID")));
    }

    /**
     * Seconds that must pass between two full-screen ads.
     */
    public static int getIntervalDisplayAdsPeriod(PrefsDatabase settings) {
        return getRemoteInt(settings, "IntervalDisplayAdsPeriod", 60);
    }

    public void setAdsTag(String tag) {
        adsTag = tag;
    }

    /**
     * Seconds a screen must have been open before a calendar switch may show an ad.
     */
    public int getAdsBackPeriod() {
        return getRemoteInt(settings, "AdsBackPeriod", 10);
    }

    /**
     * From the remote version on (0 = never), no exit ad is shown.
     */
    public boolean isNoExitAdsVersionReached() {
        int version = getRemoteInt(settings, "NoExitAdsVersion", 0);
        // E.g. a remote value of 120 with version code 125 counts as reached, while 0 never does.
        return version > 0 && InstallDates.getVersionCode(context) >= version;
    }

    /**
     * From the remote version on (0 = never), exit ads come from non-Google providers only.
     */
    public boolean isNoGoogleExitAdsVersionReached() {
        int version = getRemoteInt(settings, "NoGoogleExitAdsVersion", 0);
        return version > 0 && InstallDates.getVersionCode(context) >= version;
    }

    /**
     * The user's consent is the confirmed privacy policy.
     */
    boolean isConsented() {
        // Only the exact value 1 counts as consent; 0 or an absent entry do not.
        return settings.getInt("ShowPolicy", 0) == 1;
    }

    public void requestConsentForm() {
        if (isConsented()) initAdsIfConsented();
    }

    /**
     * Starts the ad SDKs once per process, from a screen in front, after consent. App skips the
     * start when the purchase is done.
     */
    public void initAdsIfConsented() {
        // onResumeAds must run before this call, or resumed stays false and nothing starts; a
        // later call from a resumed screen gets another chance.
        if (adsStarted || !resumed || !isConsented()) return;
        adsStarted = true;
        Logger.logVerbose("AAA", "initAds " + adsTag);
        App.getInstance().initializeAds();
    }

    public void onResumeAds() {
        resumed = true;
    }

    public void onPauseAds() {
        resumed = false;
    }

    public void stopAds() {
        resumed = false;
    }
}
