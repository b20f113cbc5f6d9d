/*
 * Handles a tap on a pushed notification on the IntentService worker thread. onHandleIntent reads
 * flags and a JSON message from the intent extras and opens the message's uri. It then either
 * hands the payload to queuePayload or reports the open through sendStats. The fields hold the
 * state of the current intent, and all three helpers read them. Fields are assigned only when the
 * matching extra or key is present, so they keep their values across intents handled by the same
 * instance.
 */
package com.bririlix.dateconvert.common;

import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import com.flurry.android.FlurryAgent;
import com.bririlix.dateconvert.AppUtils;

import app.prefs.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyHandleIntent extends IntentService {

    JSONObject jsonPayload;

    boolean fromOneSignal = false;
    String defaultUrl;
    boolean notificationOpened;
    int sendStat = 0;
    int notificationId = 0;

    public void stopService()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            stopSelf();
        } else{
            stopSelf();
        }
    }
    /**
     * Sends a report only when the uri was opened and the message asked for stats. It passes the
     * id, "0" and "1" to UpdateChecker in mode 3; MyNotificationExtender sends its display report
     * through the same call with different flags.
     */
    void sendStats()
    {
        if (notificationOpened && sendStat!=0)
                new UpdateChecker(getApplicationContext(), null, null, 3, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ""+notificationId, "0", "1");
    }
    void queuePayload() {
        if (!notificationOpened || jsonPayload==null) return;
        JSONArray items = new JSONArray();
        items.put(jsonPayload);
    }
    public MyHandleIntent() {
        super("MyHandleIntent");
    }

    @Override
    public void onDestroy() {
        Logger.logVerbose("AAA", "onDestroy IntentService");
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        FlurryAgent.logEvent("Notify Message open", true);
        Logger.logVerbose("AAA", "MyHandleIntent");

        // An update notification only opens the store page; the other extras are never read.
        if (intent.hasExtra("fromUpdateNotify"))
        {
            AppUtils.openMarketPage(getApplicationContext(), true);
            stopService();
            return;
        }
        JSONObject json = null;
        // An unparsable receivedResult leaves json null, so only the final stop runs.
        if (intent.hasExtra("receivedResult")) {
            String s = intent.getStringExtra("receivedResult");
            try {
                json = new JSONObject(s);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (intent.hasExtra("jsonPayload"))
        {
            String payloadString = intent.getStringExtra("jsonPayload");
            try {
                jsonPayload = new JSONObject(payloadString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (intent.hasExtra("notificationOpenedRESTCall"))
            notificationOpened = intent.getBooleanExtra("notificationOpenedRESTCall", false);
        if (intent.hasExtra("defaultUrl"))
            defaultUrl = intent.getStringExtra("defaultUrl");
        if (intent.hasExtra("OneSignal"))
            fromOneSignal = intent.getBooleanExtra("OneSignal", false);

        if (json!=null) {
            if (json.has("sendStat"))
            {
                try
                {
                    String send_stat_string = json.optString("sendStat", "0");
                    // A non-numeric sendStat leaves the previous value in place; the id below
                    // instead falls back to 0, so "abc" gives notificationId 0 and "42" gives 42.
                    sendStat = Integer.parseInt(send_stat_string);
                }catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            if (json.has("id")) {
                try {
                    String sId = json.optString("id", "0");
                    notificationId = Integer.parseInt(sId);
                } catch (NumberFormatException e) {
                    notificationId = 0;
                    e.printStackTrace();
                }
            }
            String packageName = "";
            if (json.has("packageName"))
                packageName = json.optString("packageName", "");
            if (json.has("uri")) {
                String uri_string = json.optString("uri", "");
                // notificationOpened becomes true only when openUri reports success; it is never
                // cleared here, so a true value from the extra survives a failed open.
                if (CommonUtils.openUri(getApplicationContext(), uri_string, packageName))
                    notificationOpened = true;
            }
            Logger.logVerbose("AAA", "send_stat=" + sendStat + "  oneSignal=" + fromOneSignal + "  notificationOpenedRESTCall=" + notificationOpened);

            // OneSignal-sourced messages take the queuePayload path and never call sendStats.
            if (fromOneSignal)
                queuePayload();
            else
                sendStats();
        }
        stopService();
    }
}
