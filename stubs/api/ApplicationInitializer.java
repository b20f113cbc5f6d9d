package api;

import android.content.Context;

import com.appbrain.core.AppBrainSdk;

/**
 * Stand-in for the ad SDK's public facade (the SDK's own core is com.appbrain.core):
 * initialize() starts the SDK, logEvent() records an app event.
 */
public class ApplicationInitializer {
    private static final ApplicationInitializer INSTANCE = new ApplicationInitializer();
    private final java.util.Map<String, Integer> events = new java.util.concurrent.ConcurrentHashMap<>();

    protected ApplicationInitializer() {
    }

    public static ApplicationInitializer getInstance() {
        return INSTANCE;
    }

    public static void initialize(Context context) {
        AppBrainSdk.getInstance().initialize(context, true);
    }

    public void logEvent(String name, int value) {
        events.merge(name, value, Integer::sum);
    }

    /** The events logged so far with their summed values. */
    public java.util.Map<String, Integer> events() {
        return events;
    }
}
