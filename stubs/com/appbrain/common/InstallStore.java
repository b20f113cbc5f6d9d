package com.appbrain.common;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the ad SDK's package lookups; a package manager failure goes to the failure
 * listener.
 */
public class InstallStore {
    public interface FailureListener {
        void onFailure(Throwable e);
    }

    public static volatile FailureListener failureListener;

    protected InstallStore() {
    }

    public static PackageManager getPackageManager() {
        return AppContext.get().getPackageManager();
    }

    /** The first install time of a package, or null when it is not installed. */
    public static Long getInstallTime(String packageName) {
        try {
            return getPackageManager().getPackageInfo(packageName, 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        } catch (RuntimeException e) {
            fail(e);
            return null;
        }
    }

    public static boolean isInstalled(String packageName) {
        return getInstallTime(packageName) != null;
    }

    public static List<PackageInfo> getInstalledPackages() {
        try {
            return getPackageManager().getInstalledPackages(0);
        } catch (RuntimeException e) {
            fail(e);
            return Collections.emptyList();
        }
    }

    /** After an ad install: opens the installed app. */
    public static void onPackageInstalled(String packageName) {
        Intent launch = getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch != null) AppContext.get().startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private static void fail(Throwable e) {
        FailureListener listener = failureListener;
        if (listener != null) listener.onFailure(e);
    }
}
