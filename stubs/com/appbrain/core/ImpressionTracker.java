package com.appbrain.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for the ad server's impression endpoint: it keeps the impressions reported. */
public final class ImpressionTracker {
    private static final List<String> TRACKED = new CopyOnWriteArrayList<>();

    static void track(String impressionData) {
        TRACKED.add(impressionData);
    }

    public static List<String> tracked() {
        return TRACKED;
    }
}
