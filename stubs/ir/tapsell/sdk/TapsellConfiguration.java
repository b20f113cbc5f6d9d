package ir.tapsell.sdk;

import android.app.Application;

/** Stand-in for the Tapsell ad SDK's configuration (an ad service, not rebuilt). */
public class TapsellConfiguration {
    boolean debugMode;

    public TapsellConfiguration(Application application) {
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }
}
