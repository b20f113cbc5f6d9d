package com.appbrain.util;

/**
 * Stand-in for the ad SDK's usage statistics: getCount() is the number of fresh app starts that
 * StartTracker counted (banners wait for 5000 of them).
 */
public final class AppStats {
    private static final AppStats INSTANCE = new AppStats();

    public static AppStats getInstance() {
        return INSTANCE;
    }

    public Integer getCount() {
        return AppContext.getInstance().getPrefs().getInt("start_count", 0);
    }
}
