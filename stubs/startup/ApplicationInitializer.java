package startup;

import android.content.Context;

/**
 * Stand-in for the ad SDK's public start call (the SDK's facade; its core lives in
 * com.appbrain.core). Only the first call in a process starts the SDK.
 */
public final class ApplicationInitializer {
    private static boolean initialized;

    public static synchronized void initialize(Context context) {
        if (initialized) return;
        initialized = true;
    }
}
