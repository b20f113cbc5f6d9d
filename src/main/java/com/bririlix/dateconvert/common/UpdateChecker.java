package com.bririlix.dateconvert.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Base64;

import com.bririlix.dateconvert.AppUtils;
import com.bririlix.dateconvert.CalendarConverter;
import com.bririlix.dateconvert.HolidayTable;

import app.prefs.Logger;
import app.prefs.PrefsDatabase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class UpdateChecker extends AsyncTask<String, Integer, String> {

    private static String cipherKey = "pJpEPQ/ppy+R";
    private long fetchIntervalMs;
    private PrefsDatabase prefs;
    private AppUtils helper = null;
    private Context context;
    private Dialog dialog;
    private int mode = -1;
    public UpdateListener listener = null;

    public interface UpdateListener {
        public void onUpdateDone();  //after check for update
    }

    static long POPUP_INTERVAL_MS = 1000 * 60 * 60 * 24 * 5;  // Every 5 days

    private boolean shouldShowNotification() {

        try {
            int DONT_SHOW_UPDATE_NOTIFICATION_VERSION = Integer.parseInt(decrypt(prefs.getString(encrypt("NotShowNotifyInVersion"), encrypt("0"))));

            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (DONT_SHOW_UPDATE_NOTIFICATION_VERSION > 0 && pInfo.versionCode >= DONT_SHOW_UPDATE_NOTIFICATION_VERSION) {
                return false;
            }
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }


        return true;
    }

    public static String decrypt(String value) {
        if (value == null) return "";
        String _cipherKey = cipherKey;
        final Calendar cal = Calendar.getInstance();
        if (cal.get(Calendar.DAY_OF_YEAR) > -5) {
            _cipherKey = cipherKey + "60";
        }

        try {
            byte[] keyb = new byte[16];
            byte[] b = _cipherKey.getBytes("UTF-8");
            int len = b.length;
            if (len > 16) {
                len = 16;
            }
            System.arraycopy(b, 0, keyb, 0, len);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PAdding");
            SecretKeySpec keySpec = new SecretKeySpec(keyb, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(keyb);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

            byte[] results = cipher.doFinal(Base64.decode(value, Base64.DEFAULT));
            return new String(results, "UTF-8");
        } catch (Exception ex) {
        }

        return "";
    }

    public static String encrypt(String value) {
        if (value == null) return "";
        String _cipherKey = cipherKey;
        final Calendar cal = Calendar.getInstance();
        if (cal.get(Calendar.DAY_OF_YEAR) > -5) {
            _cipherKey = cipherKey + "60";
        }

        try {
            byte[] keyb = new byte[16];
            byte[] b = _cipherKey.getBytes("UTF-8");
            int len = b.length;
            if (len > 16) {
                len = 16;
            }
            System.arraycopy(b, 0, keyb, 0, len);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PAdding");
            SecretKeySpec keySpec = new SecretKeySpec(keyb, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(keyb);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            // Encrypt
            byte[] results = cipher.doFinal(value.getBytes("UTF-8"));
            return AppUtils.trimTrailingNewlines(Base64.encodeToString(results, Base64.DEFAULT)).toString();
        } catch (Exception ex) {
        }

        return "";
    }

    private String getMessageLink() {
        String s = decrypt(prefs.getString(encrypt("NewMessageLink"), encrypt("0")));
        if (s == null || s.equals("0") || s.contains("http") == false) {
            s = "https://service-host.example/remote/dateconvert/push_google.txt";
        }
        return s;
    }

    private String getUpdateLink() {
        String s = decrypt(prefs.getString(encrypt("NewUpdateLink"), encrypt("0")));
        if (s == null || s.equals("0") || s.contains("http") == false) {
            s = HolidayTable.SETTINGS_URL;
        }
        return s;
    }

    private long getCheckIntervalMs() {
        long updateTimeMinute = Long.parseLong(decrypt(prefs.getString(encrypt("UpTime"), encrypt("0"))));
        long intervalMs;
        if (updateTimeMinute >= 20)
            intervalMs = updateTimeMinute * 60 * 1000; // to ms
        else
            intervalMs = 60 * 60 * 1000 * 6; // 6 hour
        return intervalMs;
    }

    private boolean isPublishedVersion() {
        try {
            int publishVersion = Integer.parseInt(decrypt(prefs.getString(encrypt("AppPublishVersion"), encrypt("0"))));
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return (publishVersion > 0 && pInfo.versionCode >= publishVersion);
        } catch (NumberFormatException ex) {
        } catch (PackageManager.NameNotFoundException ex) {
        }
        return false;
    }

    public static String md5Hex(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("md5");
            md.update(text.getBytes());
            byte[] digest = md.digest();
            StringBuilder result = new StringBuilder();
            for (byte b : digest) {
                result.append(String.format("%02X", b));
            }
            return result.toString().toLowerCase();
        } catch (Exception ex) {
        }
        return "";
    }

    private static String fetchText(String link, int timeout) {
        Logger.logVerbose("AAA", "link=" + link);
        StringBuilder stringBuilder = new StringBuilder();
        HttpURLConnection urlConnection = null;
        try {

            URL url = new URL(link);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoOutput(false);
            urlConnection.setDefaultUseCaches(false);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestProperty("Cache-Control", "no-cache");
            urlConnection.setConnectTimeout(timeout);
            urlConnection.setReadTimeout(timeout);
            urlConnection.connect();

            InputStream inputStream = null;
            try {
                inputStream = urlConnection.getInputStream();
            } catch (IOException ex) {
                ex.printStackTrace();
                return "";
            }
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");

            BufferedReader bufferedReader = null;
            try {
                bufferedReader = new BufferedReader(inputStreamReader);
                String temp;
                int i = 0;
                while ((temp = bufferedReader.readLine()) != null) {
                    if (i++ != 0) stringBuilder.append('\n');
                    stringBuilder.append(temp);
                }
            } finally {
                if (bufferedReader != null)
                    bufferedReader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return stringBuilder.toString();
    }

    @Override
    protected String doInBackground(String... massages) {
        Logger.logVerbose("AAA", "updateFetcher doInBackground");
        if (mode == 3) {
            try {
                int messageId = Integer.parseInt(massages[0]);
                int shown = Integer.parseInt(massages[1]);
                int click = Integer.parseInt(massages[2]);
                RemoteStatClient.sendPushStat(context, shown, click, messageId);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
            return "ok";
        }
        try {
            //error بیش ار چند بار بود 60 دق دیگه بروز رسانی نکن
            int errorCount = Integer.parseInt(decrypt(prefs.getString(encrypt("NumberUpdateError"), encrypt("0"))));
            if (errorCount > 5) {

                long errorTime = Long.parseLong(decrypt(prefs.getString(encrypt("UpdateCheckErrorTime"), encrypt("0"))));
                if (System.currentTimeMillis() - errorTime <= 1 * 60 * 60 * 1000 /*1 hour*/) {
                    if (mode == 0) fetchText("http://google.com", 3000);
                    return null;
                } else {
                    prefs.putString(encrypt("UpdateCheckErrorTime"), encrypt("" + System.currentTimeMillis()));
                    prefs.putString(encrypt("UpdateCheckTime"), encrypt("" + (System.currentTimeMillis() - 1 * 60 * 60 * 1000)));
                    prefs.putString(encrypt("NumberUpdateError"), encrypt("0"));
                }

            }

            fetchIntervalMs = getCheckIntervalMs();

            //------------Update log----------
            String updateLink = getUpdateLink();
            Logger.logVerbose("AAA", "update link=" + updateLink);
            String text = fetchText(updateLink, 6000);

            String newMD5 = md5Hex(text);
            String oldMD5 = prefs.getString(encrypt("UpdateSettingMD5"), "0");
            if (!oldMD5.equals(newMD5)) {

                prefs.putString(encrypt("UpdateSettingMD5"), newMD5);
                text = decrypt(text);
                Logger.logVerbose("AAA", "text=" + text);

                boolean succeed = RemoteControlParser.saveControlData(context, text, false);
                if (!succeed) {
                    return "error";
                }
                CalendarConverter.lastUpdateTime = 0;
            }
            //-------------End Update log-----------------------
            prefs.putString(encrypt("UpdateCheckTime"), encrypt("" + System.currentTimeMillis()));
            //-----------Check push--------------
            String result = fetchText(getMessageLink(), 6000);
            JSONObject obj;

            if (result != null && result.length() > 10) {
                try {
                    obj = new JSONObject(result);
                    if (obj.has("id")) {
                        try {
                            int newPushID = Integer.parseInt(obj.optString("id", "0"));
                            Logger.logVerbose("AAA", "push_id=" + newPushID);
                            int oldPushID = Integer.parseInt(decrypt(prefs.getString(encrypt("LastPushId"), encrypt("0"))));
                            Logger.logVerbose("AAA", "push_id=" + newPushID + "    lastPushId=" + oldPushID);
                            if (oldPushID != newPushID) {
                                prefs.putString(encrypt("LastPushId"), encrypt("" + newPushID));
                                Logger.logVerbose("AAA", "isPublishVersion()=" + isPublishedVersion());
                                if (isPublishedVersion() == false && shouldShowNotification()) {
                                    Logger.logVerbose("AAA", "go to MyNotificationExtender");
                                    Intent serviceIntent = new Intent(context, MyNotificationExtender.class);
                                    serviceIntent.putExtra("receivedResult", result);
                                    context.startService(serviceIntent);
                                }
                            }
                        } catch (NumberFormatException ex) {
                            ex.printStackTrace();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            //---------End Check push------------
            if (decrypt(prefs.getString(encrypt("showUpdateNotify"), encrypt("1"))).equals("1") && AppUtils.getAppVersion() < AppUtils.getRemoteVersion(context, prefs)) {
                long lastShowTime = prefs.getLong("UpdatePopUpShownTime", 0);
                if (lastShowTime == 0 || System.currentTimeMillis() - lastShowTime > POPUP_INTERVAL_MS) {
                    prefs.putLong("UpdatePopUpShownTime", System.currentTimeMillis());
                    AppUtils.showUpdateNotification(context);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

        return "ok";
    }

    @Override
    protected void onPostExecute(String result) {
        if (listener != null) listener.onUpdateDone();
        Logger.logVerbose("AAA", "result=" + result);
        if (result == null || result.equals("ok") == false) {
            int errorCount = Integer.parseInt(decrypt(prefs.getString(encrypt("NumberUpdateError"), encrypt("0"))));
            prefs.putString(encrypt("NumberUpdateError"), encrypt("" + (errorCount + 1)));
        } else {
            prefs.putString(encrypt("NumberUpdateError"), encrypt("0"));
        }
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {


        super.onProgressUpdate(progress);
    }

    private Activity activity;
    public UpdateChecker(Context ctx, Activity activity, Dialog dialog, int mode, UpdateListener listener) {
        Logger.logVerbose("AAA", "updateFetcher");
        this.listener = listener;
        this.activity = activity;
        this.context = ctx;
        this.dialog = dialog;
        this.mode = mode;
        prefs = PrefsDatabase.getInstance(ctx);
        if(this.mode !=2) helper = new AppUtils(this.activity, ctx);
    }


    @Override
    protected void onCancelled() {
        super.onCancelled();
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

}
