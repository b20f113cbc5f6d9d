/*
 * Measures how long the app had no started activity and, on the next start, offers a user-comeback
 * interstitial gated by that duration. The stop time lives in preferences under one key, so it
 * survives process restarts. onStop writes it when the last activity stops, onStart reads and
 * clears it, and onCreate with no saved state clears it. Each lifecycle call only hands a task to
 * the executor, and the activity set is touched only inside those tasks.
 */
package com.appbrain.core;

import android.app.Activity;
import android.os.Bundle;

import com.appbrain.common.PreferenceManager;
import com.appbrain.common.PreferenceStore;
import com.appbrain.common.SerialExecutor;

import java.util.HashSet;
import java.util.Set;

import protos.InterstitialEvent;

final class ComebackTracker {
  private final SerialExecutor executor = new SerialExecutor();
  /**
   * Activities between onStart and onStop; an empty set means the app has no started activity.
   */
  private final Set activities = new HashSet();

  final void onCreate(Activity activity, final Bundle bundle) {
    executor.execute(new Runnable() {
      @Override
      public void run() {
        // A null bundle means the activity is new rather than restored, so an earlier stop time is
        // dropped; if this runs before the onStart task, that start computes stoppedTime 0, which
        // the condition rejects.
        if (bundle == null) {
          clearTimestamp();
        }
      }
    });
  }

  final void onStart(final Activity activity) {
    final boolean suppressed = AdMessages.isSuppressed(activity);
    executor.execute(new Runnable() {
      @Override
      public void run() {
        PreferenceStore preferenceStore = PreferenceManager.getInstance().getPreferences();
        long stopTimestamp = preferenceStore.getLong("usrcmbtr_timestamp", 0L);
        long stoppedTime = stopTimestamp == 0 ? 0 : (System.currentTimeMillis()
            - stopTimestamp);
        activities.add(activity);
        clearTimestamp();
        if (!suppressed) {
          InterstitialTrigger.getInstance()
              .showInterstitial(activity, InterstitialEvent.Type.USER_COMEBACK,
                  new ComebackCondition(ComebackTracker.this, stoppedTime));
        }
      }
    });
  }

  final void onStop(final Activity activity) {
    executor.execute(new Runnable() {
      @Override
      public void run() {
        activities.remove(activity);
        if (activities.isEmpty()) {
          PreferenceStore preferenceStore = PreferenceManager.getInstance().getPreferences();
          long stopTimestamp = preferenceStore.getLong("usrcmbtr_timestamp", 0L);
          if (stopTimestamp == 0) {
            // Only when no activity is running record that we have gone to the background.
            PreferenceManager.apply(preferenceStore.edit()
                .putLong("usrcmbtr_timestamp", System.currentTimeMillis()));
          }
        }
      }
    });
  }

  private static void clearTimestamp() {
    PreferenceStore preferenceStore = PreferenceManager.getInstance().getPreferences();
    if (preferenceStore.getLong("usrcmbtr_timestamp", 0L) != 0) {
      PreferenceManager.apply(preferenceStore.edit().remove("usrcmbtr_timestamp"));
    }
  }
}
