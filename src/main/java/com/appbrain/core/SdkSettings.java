/*
 * Each getter re-reads the app's manifest meta-data through the package manager, so nothing is
 * cached between calls.
 */
package com.appbrain.core;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.appbrain.util.AppContext;

/**
 * Options the app sets for the SDK in its manifest meta-data: com.appbrain.JOB_ID (the id of
 * the SDK's scheduled job) and com.appbrain.NO_SAMPLING (banners skip sampling).
 */
final class SdkSettings {
    private static final SdkSettings INSTANCE = new SdkSettings();

    static SdkSettings getInstance() {
        return INSTANCE;
    }

    private Bundle metaData() {
        try {
            ApplicationInfo info = AppContext.get().getPackageManager()
                    .getApplicationInfo(AppContext.get().getPackageName(), PackageManager.GET_META_DATA);
            // A missing meta-data bundle and an unknown package both become an empty Bundle, so
            // every getter falls back to its default.
            return info.metaData != null ? info.metaData : new Bundle();
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }

    boolean isSamplingDisabled() {
        return metaData().getBoolean("com.appbrain.NO_SAMPLING", false);
    }

    Integer getJobId() {
        int id = metaData().getInt("com.appbrain.JOB_ID", 0);
        // An id of 0, whether set or absent, is reported as null, so 0 cannot serve as a job id.
        return id != 0 ? id : null;
    }
}
