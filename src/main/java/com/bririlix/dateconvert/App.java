/*
 * Sets up process-wide state at start: a crash handler, process and activity lifecycle observers,
 * Flurry, a one-time default language, Calligraphy fonts and the start of MainService. It also
 * runs app-open ads. initializeAds creates the inner AppOpenAdManager, which starts loading an ad
 * at once. On a cold start, onAdLoaded shows the ad only if it arrived within 4400 ms. On a later
 * return to the foreground, onAppForeground shows it into the last resumed converter screen. The
 * manager shares isFirstLaunch, isShowingAd, adLoadTimedOut and currentActivity with App, and it
 * gates each show on a stored purchase and on intervals kept by InterstitialAds.
 */
package com.bririlix.dateconvert;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;

import app.prefs.LocaleHelper;
import app.prefs.Logger;
import app.prefs.PrefsDatabase;

import com.bririlix.dateconvert.common.UpdateChecker;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import androidx.multidex.MultiDex;
import io.github.inflationx.viewpump.ViewPump;

import java.util.TimeZone;

public class App extends Application implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

    /**
     * Assigned first thing in onCreate; getInstance returns null before that.
     */
    private static App instance;
    /**
     * Static, and written only by the process lifecycle callbacks below.
     */
    static boolean inForeground;
    private PrefsDatabase notificationSettings;
    private SharedPreferences prefs;
    private boolean isReturningFromBackground = false;

    /**
     * Stays true until the first ad finishes loading, when onAdLoaded clears it whether or not
     * that ad was shown.
     */
    public boolean isFirstLaunch = true;
    /**
     * Blocks a second show while one is on screen: set just before show and cleared on dismissal
     * or on a failed show.
     */
    public boolean isShowingAd = false;
    /**
     * Set by the delayed task when no ad has loaded yet; once true, onAdLoaded no longer shows the
     * first-launch ad.
     */
    private boolean adLoadTimedOut = false;
    /**
     * Created only by initializeAds, so it is null when ads are disabled or not yet set up; every
     * show path checks for that.
     */
    private static AppOpenAdManager adManager;
    private Activity currentActivity = null;
    /**
     * Set on each ON_STOP. onAppForeground clears it at its end, but the ad branch returns before
     * that line and leaves it set.
     */
    private boolean wasBackgrounded = false;

    public static App getInstance() {
        return App.instance;
    }

    /**
     * Ad loading does not wait for this callback: initializeAds builds the manager, which loads
     * right after MobileAds.initialize is called.
     */
    private static void onAdsInitialized(InitializationStatus initStatus) {
    }


    /**
     * ViewPump applies the chosen default font to every view inflated from now on, so this must
     * run before any activity inflates its layout. Farsi gets the Shabnam font.
     */
    public static void initCalligraphy() {
        String mainFont = "";

        if (LocaleHelper.isFarsi())
            mainFont = "font/Shabnam.ttf";
        else
                 mainFont = "";

        ViewPump.init(
                ViewPump.builder()
                        .addInterceptor(
                                new CalligraphyInterceptor(
                                        new CalligraphyConfig.Builder()
                                                .setDefaultFontPath(mainFont)
                                                .setFontAttrId(R.attr.fontPath)
                                                .build()))
                        .build());
    }


    boolean isAdsDisabled() {
        // Both the key and the fallback value are stored as UpdateChecker.encrypt output, so the
        // read value is decrypted before the check. A missing entry yields the encrypted default.
        String buy = (UpdateChecker.decrypt(prefs.getString(UpdateChecker.encrypt("BUY_AND_SUPPORT"), UpdateChecker.encrypt("0"))));
        Logger.logVerbose("AAA", "buy= " + buy);

        // Only this exact decrypted text disables ads.
        return buy.equals("Purchase done");

    }

    boolean isInForeground() {
        return inForeground;
    }


    public void initializeAds() {
        // With ads disabled, the SDK is not initialised and adManager stays null.
        if (isAdsDisabled()) return;

        Logger.logVerbose("AAA", "AppOpenAd initializeAds");
        MobileAds.initialize(
                App.getInstance(),
                initializationStatus -> App.onAdsInitialized(initializationStatus));
        adManager = new AppOpenAdManager(App.getInstance());

    }


    /**
     * ProcessLifecycleOwner sends ON_STOP once the app's last visible activity has stopped, not
     * for each activity.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onAppBackgrounded() {
        Logger.logVerbose("AAA", "App in background");
        inForeground = false;
        InterstitialAds.markBackgrounded();
        wasBackgrounded = true;
    }

    /**
     * ON_START comes on a cold start and each time the app comes back from the background.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onAppForeground() {
        Logger.logVerbose("AAA", "App in foreground");

        inForeground = true;
        InterstitialAds.onLifecycleStart();
        isReturningFromBackground = true;

        // Only the three converter screens get an app-open ad here; any other resumed screen falls
        // through with no ad.
        if (isFirstLaunch || wasBackgrounded) {
            // ON_START arrives before the new activity resumes, so this is the previously resumed
            // one. On a cold start it is null, and the first-launch ad comes from onAdLoaded
            // instead; once that screen is destroyed it is null too.
            if (currentActivity != null && (currentActivity instanceof FromGregorian || currentActivity instanceof FromPersian || currentActivity instanceof FromIslamic)) {
                Logger.logVerbose("AAA", "AdsIsDisable:" + isAdsDisabled() + "    isFirstLaunch:" + isFirstLaunch + "    isReturningFromBackground:" + isReturningFromBackground);
                // Checking the purchase again at show time stops ads bought after initializeAds
                // already created the manager.
                if (isAdsDisabled()) return;
                if (adManager != null)
                    adManager.showAdIfAvailable(currentActivity);
                isReturningFromBackground = false;
                // Returning here skips the reset below, so wasBackgrounded stays true into the
                // next ON_START.
                return;
            }
        }

        wasBackgrounded = false;

    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Cleared when this activity is destroyed. The ad manager shows into this activity.
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // Comparing first keeps the reference when some other, background activity is destroyed.
        if (currentActivity == activity)
            currentActivity = null;

    }

    /**
     * As an inner class, it reads and writes App's fields directly, including notificationSettings
     * for the ad unit id and the interval settings.
     */
    public class AppOpenAdManager {
        private final Application application;
        private AppOpenAd appOpenAd = null;
        /**
         * Stops a second AppOpenAd.load while one is in flight; both load callbacks clear it.
         */
        private boolean isLoadingAd = false;

        /**
         * Each new manager starts with this true, so its constructor always schedules the timeout
         * task.
         */
        private boolean isFirstCreate = true;


        private boolean isAdAvailable() {
            return appOpenAd != null;
        }

        /**
         * Runs from the 4400 ms task and marks a timeout only when no ad has arrived by then.
         */
        private void markLoadTimedOut() {
            if (appOpenAd == null)
                adLoadTimedOut = true;
        }


        /**
         * Does nothing while a load is running or an ad is held. Otherwise it requests a portrait
         * app-open ad with the unit id from Ads.getAppOpenAdUnitId.
         */
        public void loadAd() {
            Logger.logVerbose("AAA", "AppOpenAd isLoadingAd:" + isLoadingAd);

            if (!isLoadingAd && !isAdAvailable()) {
                isLoadingAd = true;
                Logger.logVerbose("AAA", "loadAd AppOpenAd");
                AdRequest request = new AdRequest.Builder().build();
                AppOpenAd.load(
                        application,
                        Ads.getAppOpenAdUnitId(notificationSettings),
                        request,
                        AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                        new AppOpenAd.AppOpenAdLoadCallback() {
                            @Override
                            public void onAdLoaded(@NonNull AppOpenAd ad) {
                                // Called when an app open ad has loaded.
                                Logger.logVerbose("AAA", "AppOpenAd : onAdLoaded    adLoadTimedOut:" + adLoadTimedOut + "   isFirstLaunch:" + isFirstLaunch);
                                AppOpenAdManager.this.appOpenAd = ad;
                                isLoadingAd = false;
                                // The ad shows on arrival only on first launch, before the timeout
                                // and with a resumed screen to show it in. Later loads just keep
                                // the ad for the next foreground.
                                if (isFirstLaunch && !adLoadTimedOut && currentActivity != null) showAdIfAvailable(currentActivity);
                                isFirstLaunch = false;
                            }

                            // appOpenAd stays null, so the next showAdIfAvailable starts a new
                            // load.
                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                // Called when an app open ad has failed to load.
                                isLoadingAd = false;
                            }
                        });
            }


        }


        public void showAdIfAvailable(@NonNull final Activity activity) {
            // The given activity replaces the tracked one even if no ad is shown.
            currentActivity = activity;

            Logger.logVerbose("AAA", "showAdIfAvailable");
            if (isShowingAd) {
                // An ad on screen ends the call without starting a load.
                return;
            }
            // The period from Ads is in seconds, hence the multiplication. For example, with a
            // period of 60 and the last ad dismissed 45000 ms ago, 45000 >= 60000 is false, so
            // nothing is shown.
            boolean enoughTimePassed = System.currentTimeMillis() - InterstitialAds.lastShownTime >= Ads.getIntervalDisplayAdsPeriod(notificationSettings) * 1000L;
            // A second gate, decided by InterstitialAds from the stored settings.
            boolean enoughTimePassedFromRecent = InterstitialAds.isBackgroundIntervalExceeded(notificationSettings);
            Logger.logVerbose("AAA", "enoughTimePassed:" + enoughTimePassed + "   enoughTimePassedFromRecent:" + enoughTimePassedFromRecent + "  isShowingAd:" + isShowingAd + "   isAdAvailable:" + isAdAvailable());
            // All three checks must pass. Otherwise loadAd runs, which does nothing when an ad is
            // already held or loading.
            if (isAdAvailable() && enoughTimePassed && enoughTimePassedFromRecent) {
                Logger.logVerbose("AAA", "setFullScreenContentCallback");
                appOpenAd.setFullScreenContentCallback(
                        new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                Logger.logVerbose("AAA", "onAdDismissedFullScreenContent");
                                // Set the reference to null so isAdAvailable() returns false.
                                AppOpenAdManager.this.appOpenAd = null;
                                isShowingAd = false;
                                // The interval at the top of this method counts from this
                                // dismissal. The failure path leaves lastShownTime as it was, so a
                                // failed show does not restart the interval.
                                InterstitialAds.lastShownTime = System.currentTimeMillis();
                                loadAd();

                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                // Called when fullscreen content failed to show.
                                Logger.logVerbose("AAA", "onAdFailedToShowFullScreenContent");
                                // The failed ad is dropped, so loadAd fetches a new one.
                                AppOpenAdManager.this.appOpenAd = null;
                                isShowingAd = false;

                                loadAd();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                Logger.logVerbose("AAA", "onAdShowedFullScreenContent");
                                // Called when fullscreen content is shown.
                            }
                        });

                // Set before show, so a call that arrives during the show returns at the
                // isShowingAd check.
                isShowingAd = true;
                appOpenAd.show(activity);

            } else {
                loadAd();
            }
        }

        public AppOpenAdManager(Application application) {
            this.application = application;
            Logger.logVerbose("AAA", "AppOpenAdManager Create first:" + isFirstCreate);
            if (isFirstCreate) {
                // The task runs on the main looper, the same thread as the load callbacks, so it
                // and onAdLoaded do not race on appOpenAd or adLoadTimedOut.
                isFirstCreate = false;
                // An ad that arrives after this delay is not shown on first launch.
                new Handler(Looper.getMainLooper()).postDelayed(
                        () -> markLoadTimedOut(), 4400);
            }
            // Loading starts as soon as the manager exists, which gives the first-launch ad the
            // best chance to arrive within 4400 ms.
            loadAd();

        }
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install must run here, before any class from a secondary dex file is loaded.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {

        super.onCreate();
        App.instance = this;
        //For Handle RemoteServiceException and Crash notification
        final Thread.UncaughtExceptionHandler systemHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The new handler wraps the earlier default handler and passes each crash on to it after
        // its own work, so the app still fails as usual.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                e.printStackTrace();
                // The crash is matched by the text of the exception. PrefsDatabase is fetched here
                // because notificationSettings may not be set yet when the crash happens early.
                if (e.toString().contains("android.app.RemoteServiceException")) {
                    notificationSettings = PrefsDatabase.getInstance(getApplicationContext());
                    notificationSettings.putString(UpdateChecker.encrypt("use_foreground_custom_notif"), UpdateChecker.encrypt("0"));
                }
                if (systemHandler != null)
                    systemHandler.uncaughtException(t, e);
            }
        });
        // The process lifecycle drives onAppBackgrounded and onAppForeground, and the activity
        // callbacks keep currentActivity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        registerActivityLifecycleCallbacks(this);

        int pid = android.os.Process.myPid();
        String currentProcName = "";
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            // Finds this process's name by its pid; if no entry matches, the name stays the empty
            // string.
            for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
                if (processInfo.pid == pid) {
                    currentProcName = processInfo.processName;
                    break;
                }
            }
        }
        Logger.logVerbose("AAA", "dateconvert onCreate App currentProcName=" + currentProcName);
        // In the ":MainProcess" process, setup stops here: only the crash handler and the
        // observers above are in place.
        if (currentProcName.equals(getPackageName() + ":MainProcess")) {
            Logger.logVerbose("AAA", "MainProcess return");

            return;
        }

        new FlurryAgent.Builder().withLogEnabled(false).withCaptureUncaughtExceptions(true).withLogLevel(Log.VERBOSE).withListener(new FlurryAgentListener() {

            @Override
            public void onSessionStarted() {
                Logger.logVerbose("AAA", "Flurry Session Started");
            }

        }).build(this, "YOUR_FLURRY_API_KEY");

        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String simOperator = tm.getNetworkOperator();

        notificationSettings = PrefsDatabase.getInstance(this);
        prefs = this.getSharedPreferences("UserInfo", MODE_PRIVATE);
        String tz = TimeZone.getDefault().getID();

        // Runs once: FIRST_SET_LANGUAGE is set to 1 after the choice, so later starts keep
        // whatever LocaleHelper stored.
        if (prefs.getInt("FIRST_SET_LANGUAGE", 0) == 0 ) {
            // English is chosen only when every test passes: the network operator matches none of
            // three codes, the time zone is none of three, and the system language is not "fa".
            // Any single match gives Persian, for example a "fa" system language in any time zone.
            if (!simOperator.equals("43211") &&
                    !simOperator.equals("43235") &&
                    !simOperator.equals("43220") &&
                    !tz.equals("Asia/Tehran") &&
                    !tz.equals("Iran") &&
                    !tz.equals("Asia/Kabul") &&
                    !LocaleHelper.getSystemLanguage().equals("fa")
            ) {

                /*-----------set default language to English----------*/
                LocaleHelper.setLanguage(this, "en");
                // The English default also sets DONT_SHOW_LANGUAGE_BTN and turns the three
                // PrefsDatabase event settings to 0.
                prefs.edit().putInt("DONT_SHOW_LANGUAGE_BTN", 1).apply();
                notificationSettings.putInt("EventIslamic", 0);
                notificationSettings.putInt("EventMilady", 0);
                notificationSettings.putInt("EventPersian", 0);
                /*----------------------------------------------------*/
            } else {
            /*-----------set default language to Persian----------*/

                LocaleHelper.setLanguage(this, "fa");

        /*----------------------------------------------------*/
            }
            prefs.edit().putInt("FIRST_SET_LANGUAGE", 1).apply();
        }


        // Runs after the language is settled, so isFarsi picks the font for the stored language.
        initCalligraphy();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 on, a service started from here must be started as a foreground service,
            // and that service must then call startForeground promptly. From API 31 a process
            // started in the background may not start one; FromPersian starts it when opened.
            try {
                startForegroundService(new Intent(this, MainService.class));
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else {
            // Below API 26, a plain startService has none of the foreground limits.
            startService(new Intent(this, MainService.class));
        }

    }
}
