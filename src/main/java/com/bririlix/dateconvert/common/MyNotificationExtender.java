/*
 * Processes a pushed JSON message on the IntentService worker thread. onHandleIntent parses the
 * receivedResult extra, then runs a fixed chain of gates: opt-out marker and flag, expiration,
 * install age, market, version code, uniqueness, package presence, purchase state and intent
 * resolvability. Any failing gate returns early, and then the command keys later in the method are
 * not applied either. Messages that pass may post a notification whose tap starts MyHandleIntent
 * with the same raw text. They may also apply commands (remote settings, purchase flag, subscribe
 * state), and a report is sent when sendStat is nonzero. The fields carry per-intent state between
 * onHandleIntent and its helpers.
 */
package com.bririlix.dateconvert.common;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import com.bririlix.dateconvert.AppUtils;
import com.bririlix.dateconvert.R;

import app.prefs.InstallDates;
import app.prefs.Logger;
import app.prefs.PrefsDatabase;

import java.io.InputStream;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONObject;

public class MyNotificationExtender extends IntentService {
    SharedPreferences userPrefs;
    PrefsDatabase subscriptionManager;
    /**
     * Reset to null at the start of each intent; wakeScreen and playSound read it, so they run
     * only after it has been parsed.
     */
    JSONObject pushData = null;
    /**
     * needsRefresh is set by the command keys and triggers wakeScreen. notified is set by a
     * successful post or by a command, and its value goes into the final report.
     */
    boolean needsRefresh;
    boolean notified;
    /**
     * Taken right after parsing, so the random wait subtracts time already spent on gates and
     * downloads.
     */
    long processStartTime = 0;
    /**
     * Delay bounds in seconds. They are parsed only when their keys are present and are not reset
     * per intent, so a message without them reuses the last parsed values.
     */
    int minDelay = 0;
    int maxDelay = 0;
    /**
     * Cleared per intent so that playSound plays at most once for each message.
     */
    boolean soundPlayed = false;

    /**
     * Resolves a drawable in this package by name; getIdentifier returns 0 for an unknown name,
     * which also falls back to the launcher icon. matches needs the whole string to match, so "5"
     * falls back while "12" is looked up.
     */
    private static int getIconResource(Context context, String iconName) {
        if (iconName == null || iconName.length() <= 0 || iconName.matches("^[0-9]"))
            return R.drawable.ic_launcher;
        try {
            int id = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
            return id != 0 ? id : R.drawable.ic_launcher;
        } catch (Exception e) {
            e.printStackTrace();
            return R.drawable.ic_launcher;
        }
    }
    /**
     * A zero delay selects the min/max random range in waitBeforeDisplay.
     */
    void sleepDefault()
    {
        waitBeforeDisplay(0);
    }
    /**
     * Blocks the worker thread, which holds back the rest of this intent and any queued intents.
     * With delay 0, min 5 and max 5 it sleeps 5000 ms. With min 2 and max 10, if randomInRange
     * gives 6 and 1500 ms have passed since processStartTime, it sleeps 4500 ms. A positive delay
     * such as 3 sleeps 3000 ms.
     */
    void waitBeforeDisplay(int delay)
    {
        // No explicit delay and no positive maximum means no wait at all.
        if (delay<=0 && maxDelay<=0)
            return;

        long sleepTime = delay * 1000L;
        if (delay<=0)
        {
            if (maxDelay==minDelay)
                sleepTime = maxDelay * 1000L;
            else
                sleepTime = 1000L * CommonUtils.randomInRange(minDelay, maxDelay) - (System.currentTimeMillis() - processStartTime);
        }
        // A random target already exceeded by elapsed time gives a negative value and no sleep.
        if (sleepTime>0)
        {
            try
            {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    void playSound()
    {
        // playSound "0" in any letter case silences the sound. Any failure, including a null
        // ringtone, is swallowed and leaves soundPlayed false.
        if (soundPlayed) return;

        Logger.logVerbose("AAA", "playSound");
        if (pushData!=null && pushData.has("playSound"))
        {
            if (pushData.optString("playSound", "").equalsIgnoreCase("0"))
                return;
        }
        try
        {
            Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notificationSound);
            r.play();
            soundPlayed = true;
        } catch (Exception e){}
    }
    /**
     * Both key and value go through UpdateChecker.encrypt. Readers must look up the encrypted key
     * and decrypt the value, as the ifPurchase check does for BUY_AND_SUPPORT. userPrefs is
     * assigned in onHandleIntent before any call reaches here.
     */
    void storeSetting(String s, String value)
    {
        String encryptedKey = UpdateChecker.encrypt(s);
        String encryptedString = UpdateChecker.encrypt(value);

        SharedPreferences.Editor editor = userPrefs.edit();
        editor.putString(encryptedKey, encryptedString).apply();
    }
    /**
     * Acts only when wakeScreen is "1" and the screen is off. The ACQUIRE_CAUSES_WAKEUP flag turns
     * the screen on at acquire, so the lock is released immediately after. Errors are ignored.
     */
    void wakeScreen()
    {
        if (pushData.has("wakeScreen") && (pushData.optString("wakeScreen", "")).equalsIgnoreCase("1"))
        {
            boolean isScreenOn = AppUtils.isScreenOn(getApplicationContext());
            if (isScreenOn)
                return;
            try
            {
                PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, getPackageName() + "_AlertWindow");
                wakeLock.acquire();
                wakeLock.release();
            } catch (Exception e) {
            }
        }
    }
    public MyNotificationExtender() {
        super("MyNotificationExtender");
    }
    @Override
    public void onDestroy() {
        Logger.logVerbose("AAA", "onDestroy IntentService");
        super.onDestroy();
    }
    @Override
    protected void onHandleIntent(Intent workIntent) {
        // The raw text is kept for the tap intent and for RemoteControlParser, which both receive
        // it unchanged.
        String incomingMessage = "";
        // The payload and flags of the previous intent are not carried into this one.
        pushData = null;
        needsRefresh = false;
        notified = false;
        soundPlayed = false;

        if (workIntent!=null && workIntent.hasExtra("receivedResult")) {
            incomingMessage = workIntent.getStringExtra("receivedResult");
            try {
                pushData = new JSONObject(incomingMessage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        processStartTime = System.currentTimeMillis();

        Logger.logVerbose("AAA", "onNotificationProcessing");
        // A missing extra or unparsable JSON ends the intent with nothing shown or stored.
        if (pushData==null)
        {
            return;
        }
        Logger.logVerbose("AAA", "push_data=" + pushData.toString());
        subscriptionManager  = PrefsDatabase.getInstance(getApplicationContext());
        userPrefs = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);

        // A true result from this marker check ends processing before any other key is read; the
        // unsubscribe and subscribe branches below call the same helper with other flags.
        if (CommonUtils.ensureMarkerFile(this, "un3597523", false, false))
            return;

        // The stored flag and its default are both encrypted. A missing entry decrypts to "0" and
        // processing continues; only "1" stops it.
        if (UpdateChecker.decrypt(subscriptionManager.getString(UpdateChecker.encrypt("unsubscribe"), UpdateChecker.encrypt("0"))).equals("1"))
        {
            return;
        }
        // Both the expiration and the current time are read in UTC as yyyy/MM/dd HH:mm:ss, so now
        // is truncated to whole seconds. An expiration strictly earlier than now drops the
        // message, an equal one passes, and an unparsable one is logged and ignored.
        if (pushData.has("expiration"))
        {
            String expiration_time = pushData.optString("expiration", "");
            DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            String now = df.format(new Date());
            try
            {
                if (Objects.requireNonNull(df.parse(expiration_time)).compareTo(df.parse(now))<0)
                    return;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // With 48, a message is dropped once more than 172,800,000 ms have passed since install.
        // The 3600L factor keeps the product in long arithmetic. An unknown install date passes,
        // and a non-numeric value skips the check.
        if (pushData.has("ifInstallLessThanHours"))
        {
            try
            {
                String sInstallLessThanHours = pushData.optString("ifInstallLessThanHours", "0");
                int ifInstallLessThanHours = Integer.parseInt(sInstallLessThanHours);
                Date datetime = null;
                datetime = InstallDates.getInstallDate(getApplicationContext(), getPackageName());
                if (datetime!=null)
                {
                    long package_install_time = datetime.getTime();
                    long current_time = System.currentTimeMillis();
                    long dif = current_time - package_install_time;
                    if (dif>ifInstallLessThanHours*3600L*1000L)
                        return;
                }
            } catch (NumberFormatException e)
            {
                e.printStackTrace();
            }
        }
        // The inverse window: with 24, a message is shown only once the install is at least
        // 86,400,000 ms old.
        if (pushData.has("ifInstallMoreThanHours"))
        {
            try
            {
                String sInstallMoreThanHours = pushData.optString("ifInstallMoreThanHours", "0");
                int ifInstallMoreThanHours = Integer.parseInt(sInstallMoreThanHours);
                Date datetime = null;
                datetime = InstallDates.getInstallDate(getApplicationContext(), getPackageName());
                if (datetime!=null)
                {
                    long package_install_time = datetime.getTime();
                    long current_time = System.currentTimeMillis();
                    long dif = current_time - package_install_time;
                    if (dif<ifInstallMoreThanHours*3600L*1000L)
                        return;
                }
            } catch (NumberFormatException e)
            {
                e.printStackTrace();
            }
        }
        // Passes only "all" in any case, or a value containing lowercase "google"; the contains
        // check is case-sensitive.
        if (pushData.has("market"))
        {
            String market = pushData.optString("market", "");
            if (!market.equalsIgnoreCase("all") &&
                    !market.contains("google")) {
                return;
            }
        }
        // Accepted forms are "all", "v)120" (shown only when the current code is above 120),
        // "v(120" (only when below 120) and an exact code such as "57". The prefix check ignores
        // case. Values shorter than three characters are compared exactly. A malformed number is
        // caught, so the check is skipped and the message continues.
        if (pushData.has("appVersionCode"))
        {
            try
            {
                String appVersionCode = pushData.optString("appVersionCode", "");
                appVersionCode = appVersionCode.trim();
                if (!appVersionCode.equalsIgnoreCase("all"))
                {
                    int currentAppVersionCode = InstallDates.getVersionCode(getApplicationContext());
                    if (appVersionCode.length()>=3) {
                        String version_line_char = appVersionCode.substring(0, 2);
                        if (version_line_char.equalsIgnoreCase("v)")) {
                            int v = Integer.parseInt(appVersionCode.substring(2).trim());
                            if (currentAppVersionCode <= v)
                                return;
                        } else if (version_line_char.equalsIgnoreCase("v(")) {
                            int v = Integer.parseInt(appVersionCode.substring(2).trim());
                            if (currentAppVersionCode >= v)
                                return;
                        } else {
                            if (currentAppVersionCode!=Integer.parseInt(appVersionCode.trim()))
                                return;
                        }
                    } else {
                        if (currentAppVersionCode!=Integer.parseInt(appVersionCode.trim()))
                            return;
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // Used as the notification id, the PendingIntent request code and the reported id. A
        // message with a known id replaces the notification already posted under it, and 0 is used
        // when the key is missing or not numeric.
        int pushId = 0;
        if (pushData.has("id"))
        {
            try
            {
                pushId = Integer.parseInt(pushData.optString("id", "0"));
            } catch (NumberFormatException e) {e.printStackTrace();}
        }
        if (pushData.has("unique"))
        {
            String unique = pushData.optString("unique", "");
            // The uniqueness check applies only to a nonzero id with unique "1", and a marker file
            // named after the id blocks the message.
            if (unique.equalsIgnoreCase("1") && pushId!=0)
            {
                if (CommonUtils.hasMarkerFile(this, pushId + ""))
                    return;
            }
        }
        if (pushData.has("minRandomDelay"))
        {
            try
            {
                String sDelay = pushData.optString("minRandomDelay", "0");
                minDelay = Integer.parseInt(sDelay);
            } catch (NumberFormatException e)
            {
                minDelay = 0;
                e.printStackTrace();
            }
        }
        // Local to this intent, unlike the delay bounds.
        int sendStat = 0;
        if (pushData.has("sendStat"))
        {
            try
            {
                String send_stat_string = pushData.optString("sendStat", "0");
                sendStat = Integer.parseInt(send_stat_string);
            }catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        if (pushData.has("maxRandomDelay"))
        {
            try
            {
                String sDelay = pushData.optString("maxRandomDelay", "0");
                maxDelay = Integer.parseInt(sDelay);
            } catch (NumberFormatException e)
            {
                maxDelay = 0;
                e.printStackTrace();
            }
        }

        // The two ifExistPackage keys must both name installed apps, and the two ifNotExistPackage
        // keys below must both name absent ones.
        if (pushData.has("ifExistPackage"))
        {
            String packageName = pushData.optString("ifExistPackage", "");
            if (!CommonUtils.isPackageInstalled(getApplicationContext(), packageName))
                return;
        }
        if (pushData.has("ifExistPackage1"))
        {
            String packageName = pushData.optString("ifExistPackage1", "");
            if (!CommonUtils.isPackageInstalled(getApplicationContext(), packageName))
                return;
        }

        if (pushData.has("ifNotExistPackage"))
        {
            String packageName = pushData.optString("ifNotExistPackage", "");
            if (CommonUtils.isPackageInstalled(getApplicationContext(), packageName))
                return;
        }
        if (pushData.has("ifNotExistPackage1"))
        {
            String packageName = pushData.optString("ifNotExistPackage1", "");
            if (CommonUtils.isPackageInstalled(getApplicationContext(), packageName))
                return;
        }
        if (pushData.has("ifPurchase"))
        {
            String purchaseStatus = pushData.optString("ifPurchase", "");
            // "yes" shows only to users whose stored value is "Purchase done", "no" only to the
            // rest, and "all" to everyone. Any other value matches neither branch, so it blocks
            // every user.
            if (!purchaseStatus.equalsIgnoreCase("all"))
            {
                String value = UpdateChecker.decrypt(userPrefs.getString(UpdateChecker.encrypt("BUY_AND_SUPPORT"), UpdateChecker.encrypt("0")));
                boolean isPurchaseDone = value!=null && value.equals("Purchase done");
                if (isPurchaseDone)
                {
                    if (!purchaseStatus.equalsIgnoreCase("yes"))
                        return;
                } else {
                    if (!purchaseStatus.equalsIgnoreCase("no"))
                        return;
                }
            }
        }
        if (pushData.has("intentExist"))
        {
            String intentExist = pushData.optString("intentExist", "");
            // With intentExist "1", a uri no installed activity can view drops the message;
            // without a uri key the check passes.
            if (intentExist.equalsIgnoreCase("1")) {
                if (pushData.has("uri")) {
                    String uriString = pushData.optString("uri", "");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(uriString));
                    boolean intentExists = AppUtils.canResolveIntent(getApplicationContext(), intent);
                    if (!intentExists)
                        return;
                }
            }
        }
        if (pushData.has("showNotify"))
        {
            String showNotify = pushData.optString("showNotify", "");
            if (showNotify.equalsIgnoreCase("1"))
            {
                // vibrate "0" clears the vibrate default and passes false to the channel setup.
                boolean enable_vibration = true;
                int notificationDefaults = Notification.DEFAULT_VIBRATE;
                if (pushData.has("vibrate"))
                {
                    String value = pushData.optString("vibrate", "");
                    if (value.equalsIgnoreCase("0")) {
                        notificationDefaults = 0;
                        enable_vibration = false;
                    }
                }
                if (pushData.has("playSound"))
                {
                    String value = pushData.optString("playSound", "");
                    value.equalsIgnoreCase("0");
                }
                // The channel key overrides the default name, and the channel helper runs on every
                // displayed message.
                String channel_name = "my_channel_default_torob";
                if (pushData.has("channel"))
                    channel_name = pushData.optString("channel", channel_name);
                AppUtils.createNotificationChannel(getApplicationContext(), channel_name, "Default Channel", "", NotificationManager.IMPORTANCE_DEFAULT, enable_vibration, true, false);

                NotificationCompat.Builder builder;
                {
                    builder = new NotificationCompat.Builder(getApplicationContext(), channel_name);
                    builder.setDefaults(notificationDefaults);
                }
                if (pushData.has("setOngoing"))
                {
                    String setOngoing = pushData.optString("setOngoing", "");
                    if (setOngoing.equalsIgnoreCase("1"))
                        builder.setOngoing(true);
                }
                if (pushData.has("setPriorityMax"))
                {
                    String setPriorityMax = pushData.optString("setPriorityMax", "");
                    // 2 is the value of the maximum notification priority.
                    if (setPriorityMax.equalsIgnoreCase("1"))
                        builder.setPriority(2);
                }
                boolean setOnlyAlertOnce = false;
                if (pushData.has("setOnlyAlertOnce"))
                {
                    String value = pushData.optString("setOnlyAlertOnce", "");
                    if (value.equalsIgnoreCase("1"))
                        setOnlyAlertOnce = true;
                }
                builder.setOnlyAlertOnce(setOnlyAlertOnce);

                boolean setAutoCancel = false;
                if (pushData.has("setAutoCancel"))
                {
                    String value = pushData.optString("setAutoCancel", "");
                    if (value.equalsIgnoreCase("1"))
                        setAutoCancel = true;
                }
                builder.setAutoCancel(setAutoCancel);

                if (pushData.has("largeIconUrl")) {
                    String uriString = pushData.optString("largeIconUrl", "");
                    Bitmap bitmap = CommonUtils.loadNotificationIcon(getApplicationContext(), uriString);
                    builder.setLargeIcon(bitmap);
                }
                String message_part1 = "";
                if (pushData.has("myTitle")) {
                    message_part1 = pushData.optString("myTitle", "");
                    builder.setContentTitle(message_part1);
                }
                String message_part2 = "";
                if (pushData.has("myAlert")) {
                    message_part2 = pushData.optString("myAlert", "");
                }
                // Without a ticker key the ticker is "title: alert", for example "Hi: New
                // version". With the key present, its value is used, falling back to the alert
                // text.
                if (pushData.has("ticker")) {
                    String value = pushData.optString("ticker", message_part2);
                    builder.setTicker(value);
                } else {
                    String value = String.format(Locale.getDefault(), "%s: %s", message_part1, message_part2);
                    builder.setTicker(value);
                }
                builder.setContentText(message_part2);

                String smallIcon = "";
                if (pushData.has("smallIcon"))
                    smallIcon = pushData.optString("smallIcon", "");
                int smallIconId = getIconResource(getApplicationContext(), smallIcon);
                builder.setSmallIcon(smallIconId);
                Logger.logWarning("AAA", "notificationIcon=" + smallIconId);
                {
                    // Big-text style is the default; a successful big-picture download below
                    // replaces it.
                    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                    bigTextStyle.bigText(message_part2);
                    builder.setStyle(bigTextStyle);
                }
                if (pushData.has("bigPictureUrl")) {
                    String uriString = pushData.optString("bigPictureUrl", "");
                    // The image is downloaded synchronously on the worker thread before posting,
                    // and only for http or https URLs. Any failure keeps the big-text style.
                    if ((uriString != null) &&
                            (uriString.startsWith("http://") || uriString.startsWith("https://"))) {
                        URL url;
                        try {
                            url = new URL(uriString);
                            InputStream inputStream = url.openConnection().getInputStream();
                            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                            inputStream.close();
                            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                            bigPictureStyle
                                    .bigPicture(bitmap)
                                    .setSummaryText(message_part2);
                            builder.setStyle(bigPictureStyle);
                        } catch (Exception e) {
                        }
                    }
                }
                // Tapping starts MyHandleIntent with the same raw message. Because pushId is the
                // request code and FLAG_UPDATE_CURRENT is set, two messages with one id share a
                // PendingIntent, and the newer extras replace the older.
                Intent intent = new Intent(getApplicationContext(), MyHandleIntent.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("receivedResult", incomingMessage);
                PendingIntent pending = PendingIntent.getService(getApplicationContext(), pushId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

                builder.setContentIntent(pending);
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager!=null)
                {
                    try {
                        // notified and the sound follow only a successful post.
                        notificationManager.notify(pushId, builder.build());
                        notified = true;
                        playSound();
                    } catch (Exception e) {
                        Logger.logVerbose("AAA", "error in notify");
                        e.printStackTrace();
                    }
                }
                // Runs after the post, so the random wait delays the command keys and the report,
                // not the notification.
                sleepDefault();
            }
        }
        if (pushData.has("packageName"))
        {
            String packageName = pushData.optString("packageName", "");
        }
        if (pushData.has("appExist"))
        {
            String value = pushData.optString("appExist", "");
            // An installed packageName counts as handled: both flags are set without any
            // notification.
            if (value.equalsIgnoreCase("1")) {
                if (pushData.has("packageName")) {
                    String packageName = pushData.optString("packageName", "");
                    boolean exist = CommonUtils.isPackageInstalled(getApplicationContext(), packageName);
                    if (exist) {
                        needsRefresh = true;
                        notified = true;
                    }
                }
            }
        }
        if (pushData.has("setSetting"))
        {
            String value = pushData.optString("setSetting", "");
            if (value.equalsIgnoreCase("1"))
            {
                // The whole raw message is handed to RemoteControlParser, not just this key.
                RemoteControlParser.saveControlData(getApplicationContext(), incomingMessage, true);
            }
        }

        if (pushData.has("fullVersion"))
        {
            String value = pushData.optString("fullVersion", "");
            if (value.equalsIgnoreCase("1")) {
                if (pushData.has("set"))
                {
                    // set "1" stores "Purchase done", and any other set value stores "0". Later
                    // messages gated on ifPurchase therefore see the new state.
                    if (pushData.optString("set", "0").equals("1"))
                        storeSetting("BUY_AND_SUPPORT", "Purchase done");
                    else
                        storeSetting("BUY_AND_SUPPORT", "0");
                    needsRefresh = true;
                    notified = true;
                }
            }
        }
        if (pushData.has("unsubscribe"))
        {
            String value = pushData.optString("unsubscribe", "");
            if (value.equalsIgnoreCase("1")) {
                // The marker and the stored flag make the checks near the top stop all later
                // messages until a subscribe message arrives. That message still gets through only
                // if those checks pass.
                CommonUtils.ensureMarkerFile(this, "un3597523", true, false);
                subscriptionManager.putString(UpdateChecker.encrypt("unsubscribe"), UpdateChecker.encrypt("1"));
                needsRefresh = true;
                notified = true;
            }
        }
        // Subscribe is handled after unsubscribe, so a payload carrying both leaves the flag at
        // "0". It sets needsRefresh but not notified.
        if (pushData.has("subscribe"))
        {
            String value = pushData.optString("subscribe", "");
            if (value.equalsIgnoreCase("1")) {
                CommonUtils.ensureMarkerFile(this, "un3597523", false, true);
                subscriptionManager.putString(UpdateChecker.encrypt("unsubscribe"), UpdateChecker.encrypt("0"));
                needsRefresh = true;
            }
        }
        // The report passes the id, the notified flag and the needsRefresh flag; a posted
        // notification with no command sends, for example, "42", "1", "0". The screen is woken
        // only for command changes, not for a plain notification.
        if (needsRefresh || notified) {
            if (needsRefresh)
                wakeScreen();
            if (sendStat!=0) {
                new UpdateChecker(getApplicationContext(), null, null, 3, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "" + pushId, (notified ? "1" : "0"), (needsRefresh ? "1" : "0"));
            }
        }
    }
}
