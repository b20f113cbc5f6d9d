/*
 * Reads package data from the PackageManager: the app's own version code, and an install date for
 * any package. The date prefers the package's firstInstallTime and falls back to the modification
 * time of its APK file. Each source returns null instead of throwing when the package or value is
 * missing, and firstNonNull takes the first usable one, so the result is null only when both fail.
 */
package app.prefs;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Date;

public abstract class InstallDates {
    /**
     * Returns the first non-null argument in order, or null when all are null or none are given.
     */
    private static Date firstNonNull(Date... dates) {
        for (Date date : dates) {
            if (date != null) return date;
        }
        return null;
    }

    public static int getVersionCode(Context context) {
        // Stays 0 when the package lookup throws.
        int versionCode = 0;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static Date getInstallDate(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();

        return firstNonNull(
                getFirstInstallTime(packageManager, packageName),
                getApkModifiedDate(packageManager, packageName)
        );
    }

    private static Date getFirstInstallTime(PackageManager packageManager, String packageName) {
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            // Read by reflection, so a PackageInfo without a public firstInstallTime field gives
            // null through NoSuchFieldException rather than failing.
            Field field = PackageInfo.class.getField("firstInstallTime");
            long timestamp = field.getLong(packageInfo);
            return new Date(timestamp);
        } catch (PackageManager.NameNotFoundException | IllegalAccessException | NoSuchFieldException | IllegalArgumentException | SecurityException e) {
            return null;
        }
    }

    private static Date getApkModifiedDate(PackageManager packageManager, String packageName) {
        Date installDate = null;
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            File apkFile = new File(info.sourceDir);
            // A missing APK file leaves the date null, as does an unknown package.
            if (apkFile.exists()) {
                installDate = new Date(apkFile.lastModified());
            }
        } catch (PackageManager.NameNotFoundException e) {
            // no date for a missing package
        }
        return installDate;
    }
}
