package ir.tapsell.sdk;

import android.app.Application;

/** Stand-in for the Tapsell ad SDK (an ad service, not rebuilt): it only records its key. */
public final class Tapsell {
    private static String appKey;

    public static void initialize(Application application, String key) {
        appKey = key;
    }
}
