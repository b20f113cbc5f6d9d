package ir.tapsell.sdk;

import android.app.Application;

/** Stand-in for the Tapsell ad SDK's configuration (an ad service, not rebuilt): it has no debug output. */
public class TapsellConfiguration {
    public TapsellConfiguration(Application application) {
    }

    /**
     * Ignored here, while Tapsell's turns on its debug logging.
     */
    public void setDebugMode(boolean debugMode) {
    }
}
