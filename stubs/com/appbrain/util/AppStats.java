package com.appbrain.util;

/**
 * Stand-in for the ad SDK's usage statistics: getCount() is the minutes since the SDK first ran
 * on this device (banners wait for 5000 of them).
 */
public final class AppStats {
    private static final AppStats INSTANCE = new AppStats();

    public static AppStats getInstance() {
        return INSTANCE;
    }

    public Integer getCount() {
        android.content.SharedPreferences prefs = AppContext.getInstance().getPrefs();
        long first = prefs.getLong("first_run", 0);
        long now = System.currentTimeMillis();
        if (first == 0) {
            prefs.edit().putLong("first_run", now).apply();
            first = now;
        }
        return (int) Math.min(Integer.MAX_VALUE, (now - first) / 60000);
    }
}
