/*
 * Starts the SDK and feeds it activity lifecycle and log events, through one eagerly created
 * instance. The first initialize call starts a background check of the manifest entries, the
 * INTERNET permission and the reflection names ProGuard must keep. It also registers lifecycle
 * callbacks on the Application and schedules the periodic check. Every call reruns the startup
 * tasks, the event reporter setup and a queued ping-and-preload task. Each created activity calls
 * initialize again with test-mode checks. The instance is also the ErrorLogger listener and turns
 * non-debug messages into throttled precondition events.
 */
package com.appbrain.core;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.appbrain.util.PackageNameHasher;
import com.appbrain.util.PreferenceManager;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import sdkproto.Event;
import sdkproto.EventType;

/**
 * Keeps track of various things in the SDK.
 */
public final class AppBrainSdk implements com.appbrain.util.ErrorLogger.Listener {

  /**
   * Created eagerly at class load; the private constructor leaves getInstance as the only way to
   * reach it.
   */
  private static final AppBrainSdk INSTANCE = new AppBrainSdk();

  /**
   * Gets pause and resume calls from LifecycleCallbacks and knows whether those callbacks were
   * registered at all.
   */
  private final SessionTracker lifecycleTracker = new SessionTracker();

  /**
   * Gets create, start and stop calls from LifecycleCallbacks.
   */
  private final ComebackTracker activityTracker = new ComebackTracker();

  /**
   * Gets start calls directly and create calls through tasks queued on the preference executor.
   */
  private final StartTracker startTracker = new StartTracker();

  /**
   * Holds device ids in the hashed hex form deviceIdProvider returns, so entries must use that
   * form to match. It is read from the calling thread and from queued tasks, hence the
   * synchronized wrapper.
   */
  private final Set testDevices =
      Collections.synchronizedSet(new HashSet());
  /**
   * Hashes the ANDROID_ID setting into a hex string, the id shown in the test-mode log line and
   * matched by isTestDevice.
   */
  private final com.appbrain.util.ValueProvider deviceIdProvider =
      new com.appbrain.util.CachedValueProvider(new com.appbrain.util.ValueProvider() {
        @Override
        public Object get() {
          Context context = com.appbrain.util.AppContext.get();
          String id = Settings.Secure.getString(context.getContentResolver(),
              Settings.Secure.ANDROID_ID);
          // With this fallback, every device that lacks an Android id gets the same hashed id.
          if (id == null) {
            // Fall back to a fixed id when the device has no Android id.
            id = "testtest";
          }
          // toHexString prints the hash unsigned with no leading zeros; a hash of 255 gives "ff".
          return Long.toHexString(PackageNameHasher.hash(id));
        }
      });

  /**
   * Stays true until the background check runs, and also when that check returns early, so early
   * reads report true.
   */
  private boolean proguardOk = true;
  /**
   * Set by the first initialize call and read from other threads through isInitialized.
   */
  private volatile boolean initialized;
  /**
   * Once set it stays set for the life of the process, even if "sdk_off" later reads 0.
   */
  private volatile boolean sdkDisabled;
  /**
   * Counts only non-debug log messages; onLog uses the running count to throttle reports.
   */
  private AtomicInteger warningCount = new AtomicInteger();

  public static AppBrainSdk getInstance() {
    return INSTANCE;
  }

  /**
   * Initializes without test-mode checks. The warning after it already reaches onLog, because
   * initialize installs the listener first, so it becomes a precondition event.
   */
  public void ensureInitialized(Context context) {
    if (!isInitialized()) {
      initialize(context, false);
      com.appbrain.util.ErrorLogger.warn("AppBrain was not initialized yet in ensureInitialized()");
    }
  }

  /**
   * Initializes the AppBrain SDK.
   */
  public void initialize(final Context context, final boolean checkTestMode) {
    // Installed before anything else so that warnings logged later in this call are reported as
    // events.
    com.appbrain.util.ErrorLogger.setListener(this);
    // Turns package manager failures inside InstallStore into PACKAGE_MANAGER_FAILURE events
    // carrying the exception message.
    com.appbrain.util.InstallStore.failureListener = new com.appbrain.util.InstallStore.FailureListener() {
      @Override
      public void onFailure(Throwable e) {
        EventReporter.getInstance().report(EventReporter.newEvent(EventType.PACKAGE_MANAGER_FAILURE)
            .setMessage(e.getMessage()), false);
      }
    };
    com.appbrain.util.ContextSetup.init(context);

    // Read before the flag is set, so only the first call runs the one-time checks, the callback
    // registration and the scheduling below.
    boolean firstTime = !initialized;
    initialized = true;
    if (firstTime) {
      com.appbrain.util.BackgroundExecutor.execute(new Runnable() {

        @Override
        public void run() {
          // Call this in the worker thread to make sure it's initialized beforehand.
          deviceIdProvider.get();

          // Warm up the localized strings.
          LocalizedStrings.get(0, "en");
          // Returns early in restricted environments and on one device brand, which skips every
          // setup check and leaves proguardOk true.
          if (com.appbrain.util.DeviceInfo.getInstance().isRestrictedEnvironment()
              || Build.BRAND.contains("GeneralMobile")) {
            return;
          }

          // do some precondition checks only the first time this is called
          final Context context = com.appbrain.util.AppContext.get();
          PackageManager pm = com.appbrain.util.InstallStore.getPackageManager();
          // A missing activity, service, job service or permission throws IllegalStateException.
          // The outer catch logs a setup hint and rethrows it on the worker thread.
          try {
            try {
              pm.getActivityInfo(new ComponentName(context, "com.appbrain.AppBrainActivity"), 0);
            } catch (PackageManager.NameNotFoundException e) {
              throw new IllegalStateException("No AppBrainActivity defined in the manifest!");
            }
            try {
              pm.getServiceInfo(new ComponentName(context, "com.appbrain.AppBrainService"), 0);
            } catch (PackageManager.NameNotFoundException e) {
              throw new IllegalStateException("No AppBrainService defined in the manifest!");
            }
            try {
              pm.getServiceInfo(new ComponentName(context, "com.appbrain.AppBrainJobService"), 0);
            } catch (PackageManager.NameNotFoundException e) {
              throw new IllegalStateException("No AppBrainJobService defined in the manifest!");
            }

            if (context.checkCallingOrSelfPermission(android.Manifest.permission.INTERNET)
                != PackageManager.PERMISSION_GRANTED) {
              throw new IllegalStateException(
                  "Add the INTERNET permission to your Android manifest!");
            }

            // Runs only after the manifest and permission checks have passed.
            proguardOk = checkProguardConfig();
            if (!proguardOk) {
              Log.println(Log.ERROR, "AppBrain", "The AppBrain SDK requires changes to your"
                  + " ProGuard config! Please check https://docs.example/sdk-setup for the correct"
                  + " AppBrain SDK setup.");
              // The toast is posted to the UI thread because this code runs on a background
              // worker.
              com.appbrain.util.AndroidUtil.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                  Toast.makeText(context,
                      "The AppBrain SDK requires changes to your ProGuard config!",
                      Toast.LENGTH_LONG).show();
                }
              });
            }
          } catch (RuntimeException e) {
            Log.println(Log.ERROR, "AppBrain", "Please check https://docs.example/sdk-setup"
                + " for the correct AppBrain SDK setup.");
            throw e;
          }
        }
      });

      // Registration needs an Application. The tracker records whether it happened, because
      // without it no pause or resume calls arrive.
      Context appContext = context.getApplicationContext();
      if (appContext instanceof Application) {
        lifecycleTracker.setCallbacksRegistered(true);
        ((Application) appContext).registerActivityLifecycleCallbacks(new LifecycleCallbacks());
      } else {
        com.appbrain.util.ErrorLogger.warn("App context is not an Application.");
        lifecycleTracker.setCallbacksRegistered(false);
      }
    }

    // These steps run on every call, not only the first one.
    StartupTasks.run();

    InstallReferrer.getInstance(context);

    InstalledPackagesFeed.getInstance().update();

    EventReporter.getInstance().init();

    // True when called from onActivityCreated and false from ensureInitialized, so test-mode
    // logging and pings follow activity creation.
    if (checkTestMode) {
      Bootstrapper bootstrapper = Bootstrapper.getInstance();
      if (AdMessages.shouldPrefetch()) {
        PreferenceManager.getInstance().execute(bootstrapper.new DnsPrefetchTask());
      }

      String deviceId = (String) deviceIdProvider.get();
      int prio;
      String testStatus;
      // On a listed device this logs at WARN "AppBrain is running in test mode for device: <id>";
      // otherwise it logs at INFO how to add this device.
      if (testDevices.contains(deviceId)) {
        prio = Log.WARN;
        testStatus = String.format("AppBrain is running in test mode for device: %s", deviceId);
      } else {
        prio = Log.INFO;
        testStatus = String.format(
            "To run AppBrain in test mode on this device, call AppBrain.addTestDevice(\"%s\").",
            deviceId);
      }
      Log.println(prio, "AppBrain", testStatus);
    }

    // Only the first call makes sure a check job or alarm is pending.
    if (firstTime) {
      // Only need to schedule check once
      SchedulerHelper.scheduleCheck();
    }

    // Queued on the preference executor so the config refresh and preference reads stay off the
    // calling thread.
    PreferenceManager.getInstance().execute(new Runnable() {

      @Override
      public void run() {
        if (checkTestMode) {
          RemoteConfig.refresh();
          // In seconds: 30 for test devices and 86400 (one day) otherwise, unless RemoteConfig
          // supplies a value.
          int interval;
          if (isTestDevice()) {
            interval = RemoteConfig.getInt("test_ping_interval", 30);
          } else {
            interval = RemoteConfig.getInt("ping_interval", 24 * 60 * 60);
          }
          long now = System.currentTimeMillis();
          long pingTime =
              PreferenceManager.getInstance().getPreferences().getLong("last_check_ping", 0);
          // A saved time in the future is reset to 0 with no ping now, and the next run then pings
          // because 0 is older than any interval.
          if (pingTime > now) {
            // Just reset it from the future if this happens.
            PreferenceManager.commit(
                PreferenceManager.getInstance().getPreferences().edit().putLong("last_check_ping", 0));
          } else {
            // With the one-day default, a ping is sent when the last one is more than 86,400,000
            // ms old, and its time is saved.
            if (pingTime < now - interval * 1000L) {
              EventReporter.getInstance().sendPing();
              PreferenceManager.commit(PreferenceManager.getInstance().getPreferences().edit()
                  .putLong("last_check_ping", now));
            }
          }
        }

        // Runs whether or not checkTestMode is set.
        AdPreloader.start(com.appbrain.util.AndroidUtil.resolveContext(context));
      }
    });

    // Runs on the calling thread on every call.
    AdCache.initialize();
  }

  /**
   * Returns whether the SDK is initialized.
   */
  public boolean isInitialized() {
    // Logs this error every time it is called before initialization; isSdkEnabled calls it too.
    if (!initialized) {
      Log.println(Log.ERROR, "AppBrain", "The AppBrain SDK was not automatically initialized."
          + " Please integrate the AppBrain SDK as detailed in the documentation.");
    }
    return initialized;
  }

  /**
   * Returns false if the SDK has been turned off by the "sdk_off" setting.
   */
  public boolean isSdkEnabled() {
    if (!isInitialized()) {
      return false;
    }
    int setting =
        RemoteConfig.getInt("sdk_off", 0);
    // Any non-zero "sdk_off" value disables the SDK for good; a 0 never enables it again.
    if (setting != 0) {
      sdkDisabled = true;
    }
    return !sdkDisabled;
  }

  public boolean isProguardOk() {
    return proguardOk;
  }

  public boolean isTestDevice() {
    // Calls the provider on the calling thread and looks the result up in the synchronized set.
    return testDevices.contains(deviceIdProvider.get());
  }

  public SessionTracker getLifecycleTracker() {
    return lifecycleTracker;
  }

  private AppBrainSdk() {
  }

  /**
   * Uses reflection to check that setImpressionParams(String) survived shrinking. If the app
   * targets SDK 17 or higher, the method must also carry an annotation whose type name contains
   * "JavascriptInterface". If the app's own info can't be found, only the name check decides.
   */
  private static boolean checkProguardConfig() {
    Method method;
    boolean nameKept;
    try {
      method = AdJavascriptInterface.class.getMethod("setImpressionParams", String.class);
      // Checks that the method name was kept, not renamed.
      nameKept = method.getName().contains("setImpressionP");
    } catch (NoSuchMethodException e) {
      return false;
    }
    try {
      Context context = com.appbrain.util.AppContext.get();
      PackageManager pm = com.appbrain.util.InstallStore.getPackageManager();
      if (pm.getApplicationInfo(context.getPackageName(), 0).targetSdkVersion >= 17) {
        // The JavascriptInterface annotation has to be kept.
        if (method.getAnnotations() == null) {
          return false;
        }

        boolean annotated = false;
        for (Annotation annotation : method.getAnnotations()) {
          // Matches on the annotation's class name, so the annotation class itself is not needed
          // at compile time.
          if (annotation.annotationType().getName().contains("JavascriptInterface")) {
            annotated = true;
          }
        }

        if (!annotated) {
          return false;
        }
      }
      return nameKept;
    } catch (PackageManager.NameNotFoundException e) {
      Log.println(Log.ERROR, "AppBrain", "Couldn't find current app on the system.");
      // Falls back to the name check alone.
      return nameKept;
    }
  }

  /**
   * Reports a log message that is not at debug level as a precondition event.
   */
  @Override
  public void onLog(com.appbrain.util.ErrorLogger.Level logLevel, String logString) {
    // Debug messages are dropped before counting, so they never use up the throttle budget.
    if (logLevel == com.appbrain.util.ErrorLogger.Level.DEBUG) {
      return;
    }

    // All messages 1 to 10 are reported. From 11 to 100 only every tenth is sent (20, 30 … 100),
    // and above 100 only every hundredth (200, 300 …).
    int warnCount = warningCount.incrementAndGet();

    // Cap warnings that are sent to the server
    if (warnCount > 100) {
      if (warnCount % 100 != 0) {
        return;
      }
    } else {
      if (warnCount > 10) {
        if (warnCount % 10 != 0) {
          return;
        }
      }
    }

    Event.Builder data =
        EventReporter.newEvent(EventType.PRECONDITION);
    data.setMessage(logString);
    data.setLevel(logLevel.ordinal());
    // Count 100 still takes the throttle10 tag; only counts over 100, starting at 200, take
    // throttle100.
    if (warnCount > 100) {
      data.setTag("throttle100");
    } else if (warnCount > 10) {
      data.setTag("throttle10");
    }
    EventReporter.getInstance().report(data, false);
  }

  /**
   * Passes each activity's lifecycle to the three trackers and re-runs initialize with test-mode
   * checks on each activity creation.
   */
  private final class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
      activity.getClass(); // May throw NPE.

      // Runs on every activity creation, so the per-call steps and the queued ping check repeat
      // each time.
      initialize(activity, true);
      // Queues a start-tracker task only for newly created activities (no saved state) that are
      // not the SDK's own ad activity.
      if (savedInstanceState == null && !AdMessages.isAdActivity(activity)) {
        PreferenceManager.getInstance().enqueue(new StartTracker.CreateTask(startTracker, activity));
      }
      activityTracker.onCreate(activity, savedInstanceState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
      lifecycleTracker.onPause(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
      lifecycleTracker.onResume(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
      // The start tracker is called before the comeback tracker.
      startTracker.onStart(activity);
      activityTracker.onStart(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
      activityTracker.onStop(activity);
    }
  }
}
