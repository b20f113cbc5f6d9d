package referrer;

import android.content.Context;
import android.util.Log;

/** Stand-in for the ad SDK's install referrer handler: the referrer is only logged. */
public final class ReferrerHandler {
    public static void handle(Context context, String referrer, Object extras) {
        Log.i("AppBrain", "install referrer: " + referrer);
    }
}
