package com.appbrain.util;

import android.os.Build;

/** Stand-in for the ad SDK's device info: an instant app is a restricted environment. */
public final class DeviceInfo {
    private static final DeviceInfo INSTANCE = new DeviceInfo();

    public static DeviceInfo getInstance() {
        return INSTANCE;
    }

    public boolean isRestrictedEnvironment() {
        return Build.VERSION.SDK_INT >= 26 && AppContext.get().getPackageManager().isInstantApp();
    }
}
