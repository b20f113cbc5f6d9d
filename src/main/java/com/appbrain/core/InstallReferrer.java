/*
 * Fetches the install referrer through the install referrer library and keeps it in preferences,
 * with at most five connection attempts counted across launches. The constructor posts its work to
 * the preference manager's thread. That work restores any stored referrer and attempt count, then
 * either starts a connection whose ReferrerCallback stores the result and releases the latch, or
 * releases the latch itself. awaitReferrer blocks callers on that latch, and listeners receive the
 * referrer string once it is resolved.
 */
package com.appbrain.core;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.appbrain.common.ErrorLogger;
import com.appbrain.common.PreferenceManager;
import com.appbrain.common.PreferenceStore;
import com.appbrain.common.ResultCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import proto.IntegrationIssue;

/**
 * Loads the play store install referrer asynchronously.
 */
public final class InstallReferrer {

  private static InstallReferrer instance;

  /**
   * Counted down once, either by the constructor's task when no connection is made or by
   * ReferrerCallback when setup finishes.
   */
  final CountDownLatch latch = new CountDownLatch(1);
  /**
   * Connection attempts so far, persisted so the limit of five holds across launches.
   */
  private int attempts;
  final List<ResultCallback> listeners = new ArrayList<ResultCallback>();
  /**
   * Volatile because it is written on the preference manager's thread or in ReferrerCallback and
   * read by awaitReferrer on the caller's thread.
   */
  volatile ReferrerDetails referrerDetails;

  /**
   * Represents the details received from the referrer API.
   */
  public static final class ReferrerDetails {
    /**
     * The extracted app referrer.
     */
    public final String installReferrer;

    /**
     * The unix timestamp of the referrer click.
     */
    public final int referrerClickTimestamp;

    /**
     * The unix timestamp when the install was started.
     */
    public final int installBeginTimestamp;

    public ReferrerDetails(String installReferrer, long referrerClickTimestamp,
        long installBeginTimestamp) {
      this.installReferrer = installReferrer;
      // The long seconds values are narrowed to int, the type they are stored as in preferences.
      this.referrerClickTimestamp = (int) referrerClickTimestamp;
      this.installBeginTimestamp = (int) installBeginTimestamp;
    }

    @Override
    public String toString() {
      return "InstallReferrerDetails{"
          + "installReferrer='"
          + installReferrer
          + '\''
          + ", referrerClickTimestamp="
          + referrerClickTimestamp
          + ", installBeginTimestamp="
          + installBeginTimestamp
          + '}';
    }
  }

  public static synchronized InstallReferrer getInstance(final Context context) {
    if (instance == null) {
      // Keeping the application context stops this process-wide singleton from holding on to an
      // Activity.
      instance = new InstallReferrer(context.getApplicationContext());
    }
    return instance;
  }

  private InstallReferrer(final Context appContext) {
    PreferenceManager.getInstance().post(new Runnable() {
      @Override
      public void run() {
        PreferenceStore preferenceStore = PreferenceManager.getInstance().getPreferences();
        attempts = preferenceStore.getInt("install_referrer_attempts", 0);
        String encodedData = preferenceStore.getString("install_referrer", null);
        // A stored string, even an empty one, means an earlier connection succeeded, so no new
        // attempt is made.
        if (encodedData != null) {
          int time = preferenceStore.getInt("referrer_click_timestamp", 0);
          int beginTime = preferenceStore.getInt("install_begin_timestamp", 0);
          referrerDetails = new ReferrerDetails(encodedData, time, beginTime);
        }
        if (referrerDetails == null && attempts < 5) {
          // The attempt is counted and saved before connecting, so an attempt that never completes
          // still counts; once the stored value is 5 this branch is skipped.
          attempts++;
          PreferenceManager.apply(
              PreferenceManager.getInstance().getPreferences().edit().putInt(
                  "install_referrer_attempts", attempts));

          try {
            long startTime = SystemClock.elapsedRealtime();
            InstallReferrerClient referrerClient =
                InstallReferrerClient.newBuilder(
                    appContext).build();
            referrerClient.startConnection(new ReferrerCallback(InstallReferrer.this, appContext,
                referrerClient, startTime));
          } catch (Throwable e) {
            // A missing library surfaces as a class loading error and is reported as an
            // integration issue rather than as a generic exception.
            if (e instanceof NoClassDefFoundError || e instanceof ClassNotFoundException) {
              StatsReporter.getInstance().report(
                  StatsReporter.eventFor(IntegrationIssue.REFERRER_DEP_NOT_PRESENT), false);
              Log.e("AppBrain",
                  "Couldn't find referrer API dependency. Please check https://bit.ly/2LjzK2N"
                      + " for the correct AppBrain SDK setup.");
            } else {
              ErrorLogger.reportException("conn installref", e);
            }
          }
        } else {
          // No connection is made on this path, so waiters are released here and listeners
          // registered so far are notified, with null once the attempts are used up.
          latch.countDown();
          synchronized (listeners) {
            for (ResultCallback listener : listeners) {
              listener.onResult(referrerDetails != null ? referrerDetails.installReferrer : null);
            }
          }
        }
      }
    });
  }

  final ReferrerDetails awaitReferrer(int timeout, TimeUnit timeUnit) {
    try {
      // Waits at most the timeout; on timeout or interruption the current value is returned, which
      // may be null.
      latch.await(timeout, timeUnit);
    } catch (InterruptedException e) {
      // Ignored.
    }
    return referrerDetails;
  }
}
