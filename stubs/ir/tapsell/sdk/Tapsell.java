package ir.tapsell.sdk;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the Tapsell ad SDK (an ad service, not rebuilt): a request answers at once with a
 * plain ad, which shows as a full-screen placeholder closed by its Close button.
 */
public final class Tapsell {
    private static int nextAdId;

    /** The stand-in needs no key to serve. */
    public static void initialize(Application application, String key) {
    }

    /**
     * Every request succeeds on the next main-loop pass and onError is never called, while
     * Tapsell's request can fail through onError.
     */
    public static void requestAd(Context context, String zoneId, TapsellAdRequestListener listener) {
        final String adId = zoneId + "-" + (++nextAdId);
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdAvailable(adId));
    }

    public static void showAd(Activity activity, String zoneId, String adId, TapsellAdShowListener listener) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.rgb(74, 20, 140));
        TextView text = new TextView(activity);
        text.setText("Tapsell ad");
        text.setTextColor(Color.WHITE);
        text.setTextSize(28);
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(v -> dialog.dismiss());
        layout.addView(text);
        layout.addView(close);
        dialog.setContentView(layout);
        dialog.setOnDismissListener(d -> listener.onClosed());
        dialog.show();
        listener.onOpened();
    }
}
