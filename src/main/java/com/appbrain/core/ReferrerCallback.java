package com.appbrain.core;

import android.content.Context;

import com.appbrain.common.ErrorLogger;
import com.appbrain.common.PreferenceManager;
import com.appbrain.common.ResultCallback;

import referrer.ReferrerHandler;

/**
 * Callback to receive the result of the {@link f1.a_2} request.
 */
final class ReferrerCallback implements f1.c_2 {

  final InstallReferrer installReferrer;
  final Context context;
  final f1.a_2 client;
  final long startTime;

  ReferrerCallback(InstallReferrer installReferrer,
      Context context,
      f1.a_2 client,
      long startTime) {
    this.installReferrer = installReferrer;
    this.context = context;
    this.client = client;
    this.startTime = startTime;
  }

  /**
   * Code 0 stores and dispatches the referrer, code 3 is logged as a message, and other codes only
   * end the connection. In every case the client is closed and waiters are released.
   */
  @Override
  public void a(int responseCode) {
    switch (responseCode) {
      case 0:
        try {
          f1.d_2 response = client.b();
          String encodedData = response.b();
          if (encodedData == null) {
            // A null referrer is stored as empty so the preference key exists. Later launches then
            // treat it as loaded instead of retrying.
            encodedData = "";
          }

          // Set before the latch is counted down at the end of this method, so released waiters
          // see it.
          installReferrer.referrerDetails = new InstallReferrer.ReferrerDetails(encodedData,
              (int) response.c(), (int) response.a());
          PreferenceManager.apply(PreferenceManager.getInstance().getPreferences().edit()
              .putString("install_referrer", encodedData)
              .putInt("install_begin_timestamp",
                  installReferrer.referrerDetails.installBeginTimestamp)
              .putInt("referrer_click_timestamp",
                  installReferrer.referrerDetails.referrerClickTimestamp));
          ReferrerHandler.handle(context, encodedData, null);

          synchronized (installReferrer.listeners) {
            for (ResultCallback listener : installReferrer.listeners) {
              listener.onResult(installReferrer.referrerDetails.installReferrer);
            }
          }
        } catch (Exception e) {
          ErrorLogger.reportException("handle_referrer_resp", e);
        }
        break;
      case 3:
        ErrorLogger.reportMessage("developer error");
        break;
      default:
        break;
    }
    // Still reached when the success path throws, because that exception is caught above.
    client.a();
    installReferrer.latch.countDown();
  }

  @Override
  public void b() {
  }
}
