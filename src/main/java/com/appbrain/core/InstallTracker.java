/*
 * Follows each clicked package through a persistent map from package name to a tracking item. The
 * item's state is 0 after a click, 1 once an install is seen and 2 once an uninstall is seen.
 * recordClick queues click events and starts or restarts tracking. runChecks queries install
 * times, queues install, uninstall and final-check events, and returns the delay until the next
 * check is due. Entries are removed only once a check finds 25 hours have passed since the click.
 */
package com.appbrain.core;

import android.text.TextUtils;

import com.appbrain.common.InstallStore;
import com.appbrain.common.Scheduler;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import protos.AppEvent;
import protos.AppEventType;
import proto.InstallTrackingItem;

/**
 * Tracks clicked packages to report installs and uninstalls.
 */
class InstallTracker {
  private final Map installTrackingMap = new PrefBackedCollections.PrefMap(
      "InstallTrackingMap", InstallTrackingItem.parser());

  private static String formatTimes(long now, long elapsed) {
    // Inputs are milliseconds and are reported in whole seconds, e.g. 125500 and 3999 give
    // time=125&delta=3.
    return "time=" + now / 1000 + "&delta=" + elapsed / 1000;
  }

  final void recordClick(String packageName, String displayType, String marketLink) {
    InstallTrackingItem trackingItem = (InstallTrackingItem) installTrackingMap.get(packageName);
    // After an install or uninstall was seen, further clicks neither queue events nor reset
    // tracking.
    if (trackingItem != null && (trackingItem.getState() == 1 || trackingItem.getState() == 2)) {
      // Install or uninstall already detected, don't track any more.
      return;
    }
    if (trackingItem != null && trackingItem.getState() == 0) {
      // An earlier click is still pending, cancel it
      long now = System.currentTimeMillis();
      long clickTime = trackingItem.getTimestamp();
      long elapsed = now - clickTime;
      // The canceled click is reported with its own click time and the time since then; e.g. click
      // 100000 and now 160000 give time=100&delta=60. If the clock went backwards, the current
      // time is kept and the delta is 0.
      if (elapsed < 0) {
        elapsed = 0;
      } else {
        now = clickTime;
      }

      String eventData = formatTimes(now, elapsed);
      AppEventQueue.getInstance().queueEvent(packageName, AppEventType.CANCELED_CLICK, trackingItem
          .getDisplayType(), eventData, false);
    }
    AppEventQueue.getInstance().queueEvent(packageName, AppEventType.CLICK, displayType, marketLink,
        false);
    // The new click replaces any pending item, restarting the check schedule from now.
    installTrackingMap.put(packageName, InstallTrackingItem.newBuilder()
        .setTimestamp(System.currentTimeMillis())
        .setState(0)
        .setDisplayType(displayType)
        .setMarketLink(marketLink)
        .build());
  }

  final long runChecks() {
    long now = System.currentTimeMillis();
    long newInterval = Long.MAX_VALUE;

    // Iterates over a copy because the loop puts and removes map entries.
    Set<Map.Entry<String, InstallTrackingItem>> items =
        new HashSet<Map.Entry<String, InstallTrackingItem>>(installTrackingMap.entrySet());
    for (Map.Entry<String, InstallTrackingItem> item : items) {
      String packageName = item.getKey();
      InstallTrackingItem trackingItem = item.getValue();
      long elapsed = now - trackingItem.getTimestamp();
      if (elapsed < 0) {
        // The clock went backwards, record the current time
        trackingItem = trackingItem
            .toBuilder().setTimestamp(now).build();
        installTrackingMap.put(packageName, trackingItem);
        elapsed = 0;
      }

      // First do an install check
      InstallLookup installLookup = new InstallLookup(packageName);
      int state = trackingItem.getState();
      // The branches test the state read before them, so one pass moves an item at most one state
      // forward.
      if (state == 0
          && installLookup.lookupInstallTime() != null) {
        // Install detected
        String eventData = formatTimes(trackingItem.getTimestamp(), elapsed);
        AppEvent.Builder installEvent = AppEventQueue.buildEvent(packageName,
            AppEventType.INSTALL, trackingItem.getDisplayType(), eventData);
        installEvent.setInstallTime(installLookup.lookupInstallTime());
        AppEventQueue.getInstance().enqueue(installEvent);
        trackingItem = trackingItem
            .toBuilder().setState(1).build();
        installTrackingMap.put(packageName, trackingItem);

        RemoteConfig.refresh();
        // If enabled for this click, act on the installed package when it is detected
        // soon enough after the click.
        if (TextUtils.equals("1", QueryParams.getParameter(trackingItem.getMarketLink(), "as"))) {
          // Remote values are in seconds, defaulting to 900 and 60, and are converted to
          // milliseconds.
          long maxSetupDelay = RemoteConfig.getInt("asmd", 15 * 60) * 1000L;
          long screenCheckInterval = RemoteConfig.getInt("asmind", 60) * 1000L;
          if (elapsed < maxSetupDelay) {
            // Acts once the interval since the click has passed: elapsed 20000 with the default
            // 60000 schedules a recheck in 40000 ms, while elapsed 90000 reports at once; past the
            // maximum delay nothing is done.
            long scheduleDelay = screenCheckInterval - elapsed;
            if (scheduleDelay <= 0) {
              InstallStore.onPackageInstalled(packageName);
            } else {
              Scheduler.postDelayed(new InstallRecheckTask(packageName), scheduleDelay);
            }
          }
        }
      } else if (state == 1
          && installLookup.lookupInstallTime() == null) {
        // Uninstall detected
        String eventData = formatTimes(trackingItem.getTimestamp(), elapsed);
        AppEventQueue.getInstance()
            .queueEvent(packageName, AppEventType.UNINSTALL, trackingItem
            .getDisplayType(), eventData, false);
        trackingItem = trackingItem
            .toBuilder().setState(2).build();
        installTrackingMap.put(packageName, trackingItem);
      }

      // Check every 5 min unless a case below applies
      long interval = 5 * 60 * 1000L;
      // An elapsed time of 20 minutes passes every test below and keeps the 5-minute default; 1 to
      // 25 hours gives 30 minutes.
      if (elapsed < 5 * 60 * 1000) {
        // Check every 30 seconds for the first 5 minutes
        interval = 30 * 1000;
      } else if (elapsed < 15 * 60 * 1000) {
        // Check every 2 min for minutes 5 to 15
        interval = 2 * 60 * 1000;
      } else if (elapsed >= 60 * 60 * 1000) {
        if (elapsed < 24 * 60 * 60 * 1000 + 60 * 60 * 1000) {
          // Check every 30 min after 1 hour until 25 hours
          interval = 30 * 60 * 1000;
        } else {
          // Do one last check after 25 hours
          String eventData = formatTimes(trackingItem.getTimestamp(), elapsed);
          // The final event carries whether the package is installed at that moment.
          AppEventQueue.getInstance().queueEvent(packageName,
              AppEventType.FINAL_CHECK, trackingItem.getDisplayType(), eventData,
              installLookup.lookupInstallTime() != null);
          installTrackingMap.remove(packageName);
          interval = Long.MAX_VALUE;
        }
      }
      // The smallest interval over all items wins, e.g. items at 2 and 40 minutes give 30000 ms.
      newInterval = Math.min(newInterval, interval);
    }
    if (newInterval == Long.MAX_VALUE) {
      // -1 means nothing is left to check, e.g. an empty map or every item having just had its
      // final check.
      newInterval = -1;
    }
    return newInterval;
  }

  /**
   * Looks up one package's install time at most once per pass and caches a null result too, so the
   * conditions and the final event all see the same answer.
   */
  private static final class InstallLookup {
    private final String packageName;
    private Long cachedInstallTime;
    private boolean lookedUp = false;

    private InstallLookup(String packageName) {
      this.packageName = packageName;
    }

    private Long lookupInstallTime() {
      if (!lookedUp) {
        cachedInstallTime = InstallStore.getInstallTime(packageName);
        lookedUp = true;
      }
      return cachedInstallTime;
    }
  }
}
