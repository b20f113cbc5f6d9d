package com.appbrain.util;

/**
 * Stand-in for the ad SDK's usage statistics (the ad service is not rebuilt): getCount() is the
 * ad service's banner sampling value for this install, which allows banners from 5000 on. It
 * answers a value inside the banner sample, so the remote sample rate alone decides.
 */
public final class AppStats {
    private static final AppStats INSTANCE = new AppStats();
    private static final int IN_BANNER_SAMPLE = 5000;

    public static AppStats getInstance() {
        return INSTANCE;
    }

    public Integer getCount() {
        return IN_BANNER_SAMPLE;
    }
}
