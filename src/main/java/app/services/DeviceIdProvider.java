package app.services;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import app.prefs.Logger;
import app.prefs.PrefsDatabase;

import com.bririlix.dateconvert.common.UpdateChecker;

import java.util.Random;

public abstract class DeviceIdProvider {

    /**
     * Fetch the primary Android ID. Falls back to the serial number
     * and then to a random value.
     */
    private static String fetchAndroidId(Context ctx) {
        // Read fresh on every call; this method caches nothing and never writes to the
        // preferences.
        String id = Settings.Secure.getString(ctx.getContentResolver(), "android_id");

        // Replace a missing or placeholder Android ID with the serial number
        if ("9774d56d682e549c".equals(id) || id == null) {
            try {
                // SERIAL is read by reflection, so a missing or inaccessible field, or a null
                // value whose toString throws, ends in the catch with id null.
                id = Build.class.getField("SERIAL").get(null).toString();
            } catch (Exception e) {
                id = null;
            }
        }

        if (id == null) {
            // Bound 2,137,483,647 plus 10,000,000 gives 10,000,000 to 2,147,483,646, so the result
            // has 8 to 10 digits and never equals the "0" sentinel the getters test. It is new on
            // every call, so only the stored copy keeps it stable.
            id = String.valueOf(new Random().nextInt(Integer.MAX_VALUE - 10_000_000) + 10_000_000);
        }

        Logger.logVerbose("AAA", "deviceId 1:" + id);
        return id;
    }

    /**
     * Fetch TelephonyManager (IMEI/MEID) as a secondary device identifier.
     * Requires READ_PHONE_STATE permission; falls back to ANDROID_ID if not granted.
     */
    private static String fetchTelephonyId(Context ctx) {
        String id = null;

        // Try TelephonyManager only when permission is granted
        int permission = ContextCompat.checkSelfPermission(ctx,
                Manifest.permission.READ_PHONE_STATE);

        if (permission == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager tm = (TelephonyManager)
                    ctx.getSystemService(Context.TELEPHONY_SERVICE);

            if (tm != null) {
                try {
                    // Below O only getDeviceId is used; from O the call is picked by phone type,
                    // and other types leave id null so the fallbacks run.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        id = tm.getDeviceId();
                    } else {
                        if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                            id = tm.getMeid();
                        } else if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
                            id = tm.getImei();
                        }
                    }
                } catch (Exception e) {
                    // Any exception from the telephony calls, such as a SecurityException, falls
                    // through to the ANDROID_ID fallback.
                    id = null;
                }
            }
        }

        // Fallback to ANDROID_ID
        if (id == null) {
            id = Settings.Secure.getString(ctx.getContentResolver(), "android_id");
        }

        // From here the fallback chain is the same as in fetchAndroidId.
        if ("9774d56d682e549c".equals(id) || id == null) {
            try {
                id = Build.class.getField("SERIAL").get(null).toString();
            } catch (Exception e) {
                id = null;
            }
        }

        if (id == null) {
            id = String.valueOf(new Random().nextInt(Integer.MAX_VALUE - 10_000_000) + 10_000_000);
        }

        Logger.logVerbose("AAA", "deviceId 2:" + id);
        return id;
    }

    /** In-session cache for device ID 1. */
    private static String cachedDeviceId = null;

    /**
     * Get (or generate) the primary device identifier.
     * The value is stored encrypted in the preferences.
     */
    public static String getDeviceId(Context ctx) {
        // The key name is stored encrypted, so every lookup must encrypt the same name the same
        // way.
        String key = UpdateChecker.encrypt("DeviceID");
        PrefsDatabase prefs = PrefsDatabase.getInstance(ctx);

        // The static cache lives for the process; the preferences are read only while it is null.
        if (cachedDeviceId == null) {
            // A missing key reads as the encrypted "0"; the check below relies on decrypt giving
            // back "0" here to mean nothing is stored.
            String stored = prefs.getString(key, UpdateChecker.encrypt("0"));
            cachedDeviceId = UpdateChecker.decrypt(stored);
        }

        if (cachedDeviceId == null || cachedDeviceId.equals("0")) {
            cachedDeviceId = fetchAndroidId(ctx);

            if (cachedDeviceId != null) {
                prefs.putString(key, UpdateChecker.encrypt(cachedDeviceId));
            }
        }

        Logger.logVerbose("AAA", "deviceId 1:" + cachedDeviceId);
        return cachedDeviceId;
    }

    /** In-session cache for device ID 2. */
    private static String cachedDeviceId2 = null;

    /**
     * Get (or generate) the secondary device identifier.
     * Tries IMEI first (requires READ_PHONE_STATE); only persists the value
     * after the permission has been granted.
     */
    public static String getDeviceId2(Context ctx) {
        String key = UpdateChecker.encrypt("DeviceID2");
        PrefsDatabase prefs = PrefsDatabase.getInstance(ctx);

        if (cachedDeviceId2 == null) {
            String stored = prefs.getString(key, UpdateChecker.encrypt("0"));
            cachedDeviceId2 = UpdateChecker.decrypt(stored);
        }

        if (cachedDeviceId2 == null || cachedDeviceId2.equals("0")) {
            // Without the permission this value stays in the static cache for this process but is
            // not written, so a later process fetches again and may then get the IMEI or MEID.
            cachedDeviceId2 = fetchTelephonyId(ctx);

            // Only persist once the phone-state permission is granted
            if (cachedDeviceId2 != null) {
                int permission = ContextCompat.checkSelfPermission(ctx,
                        Manifest.permission.READ_PHONE_STATE);
                if (permission == PackageManager.PERMISSION_GRANTED) {
                    prefs.putString(key, UpdateChecker.encrypt(cachedDeviceId2));
                }
            }
        }

        Logger.logVerbose("AAA", "deviceId 2:" + cachedDeviceId2);
        return cachedDeviceId2;
    }
}
