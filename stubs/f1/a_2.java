package f1;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Play Store's install referrer client, under the names the ad SDK calls: c()
 * a builder, d() connect, b() the referrer details, a() disconnect. This machine has no Play
 * Store, so a connection answers 2 (not supported) unless a test's own call set a referrer,
 * then 0.
 */
public class a_2 {
    private static String referrer;
    private static long clickSeconds, beginSeconds;
    private boolean connected;

    /** Test hook: the referrer the store would report. */
    public static void setReferrer(String value, long clickTimeSeconds, long installBeginSeconds) {
        referrer = value;
        clickSeconds = clickTimeSeconds;
        beginSeconds = installBeginSeconds;
    }

    public static Builder c(Context context) {
        return new Builder();
    }

    public static final class Builder {
        public a_2 a() {
            return new a_2();
        }
    }

    /** Connects and reports the setup result on the main thread. */
    public void d(final c_2 listener) {
        final int code = referrer == null ? 2 : 0;
        connected = code == 0;
        new Handler(Looper.getMainLooper()).post(() -> listener.a(code));
    }

    public d_2 b() {
        if (!connected) throw new IllegalStateException("Not connected");
        return new d_2(referrer, clickSeconds, beginSeconds);
    }

    public void a() {
        connected = false;
    }
}
