/*
 * Receives the result of one install referrer connection started by InstallReferrer. On success it
 * fills InstallReferrer's referrerDetails, saves the referrer and both timestamps to preferences,
 * passes the string to ReferrerHandler and notifies the registered listeners. It then ends the
 * connection and counts down the latch that awaitReferrer waits on.
 */
package com.appbrain.core;

import android.content.Context;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.appbrain.common.ErrorLogger;
import com.appbrain.common.PreferenceManager;
import com.appbrain.common.ResultCallback;

import referrer.ReferrerHandler;

/**
 * Callback to receive the result of the {@link InstallReferrerClient} request.
 */
final class ReferrerCallback implements InstallReferrerStateListener {

  final InstallReferrer installReferrer;
  final Context context;
  final InstallReferrerClient client;
  /**
   * Elapsed-realtime value taken just before the connection was started.
   */
  final long startTime;

  ReferrerCallback(InstallReferrer installReferrer,
      Context context,
      InstallReferrerClient client,
      long startTime) {
    this.installReferrer = installReferrer;
    this.context = context;
    this.client = client;
    this.startTime = startTime;
  }

  /**
   * OK stores and dispatches the referrer, DEVELOPER_ERROR is logged as a message, and other codes
   * only end the connection. In every case the client is closed and waiters are released.
   */
  @Override
  public void onInstallReferrerSetupFinished(int responseCode) {
    switch (responseCode) {
      case InstallReferrerClient.InstallReferrerResponse.OK:
        try {
          ReferrerDetails response = client.getInstallReferrer();
          String encodedData = response.getInstallReferrer();
          // An empty string is stored instead of null so that InstallReferrer finds a stored value
          // on later launches and stops connecting.
          if (encodedData == null) {
            encodedData = "";
          }

          installReferrer.referrerDetails = new InstallReferrer.ReferrerDetails(encodedData,
              response.getReferrerClickTimestampSeconds(), response.getInstallBeginTimestampSeconds());
          PreferenceManager.apply(PreferenceManager.getInstance().getPreferences().edit()
              .putString("install_referrer", encodedData)
              .putInt("install_begin_timestamp",
                  installReferrer.referrerDetails.installBeginTimestamp)
              .putInt("referrer_click_timestamp",
                  installReferrer.referrerDetails.referrerClickTimestamp));
          ReferrerHandler.handle(context, encodedData, null);

          // Iterated under the list's own monitor, the same lock InstallReferrer uses.
          synchronized (installReferrer.listeners) {
            for (ResultCallback listener : installReferrer.listeners) {
              listener.onResult(installReferrer.referrerDetails.installReferrer);
            }
          }
        } catch (Exception e) {
          // A failure while reading or storing is reported, and the code after the switch still
          // runs, so the latch is released.
          ErrorLogger.reportException("handle_referrer_resp", e);
        }
        break;
      case InstallReferrerClient.InstallReferrerResponse.DEVELOPER_ERROR:
        ErrorLogger.reportMessage("developer error");
        break;
      default:
        break;
    }
    client.endConnection();
    installReferrer.latch.countDown();
  }

  /**
   * Disconnects are not acted on; only setup completion releases the latch here.
   */
  @Override
  public void onInstallReferrerServiceDisconnected() {
  }
}
