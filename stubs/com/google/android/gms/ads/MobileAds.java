package com.google.android.gms.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Stand-in for the AdMob SDK (an ad service, not rebuilt). Loads answer at once on the main
 * thread with a plain ad; an ad shows as a full-screen placeholder whose Close button dismisses
 * it. Only a test's own call to {@link #setLoadsFail} makes loads fail.
 */
public class MobileAds {
    private static boolean loadsFail;

    /**
     * Posts the listener with an empty status on the next main-loop pass, while AdMob's reports
     * each adapter's state once its setup ends.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new InitializationStatus()));
    }

    /** Test hook: later loads fail with "no fill" while set. */
    public static void setLoadsFail(boolean fail) {
        loadsFail = fail;
    }

    /** Posts the load result: null and an error when loads fail, else the ad. */
    public static <T> void answer(T ad, Callback<T> callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Code 3 is AdMob's no-fill error code, so callers that test for no fill see one.
            if (loadsFail) callback.onResult(null, new LoadAdError(3, "No fill."));
            else callback.onResult(ad, null);
        });
    }

    public interface Callback<T> {
        void onResult(T ad, LoadAdError error);
    }

    /** Shows the plain full-screen ad and reports its showing and dismissal. */
    public static void showPlaceholder(Activity activity, FullScreenContentCallback callback) {
        if (activity.isFinishing()) {
            if (callback != null) callback.onAdFailedToShowFullScreenContent(new AdError(1, "Activity finishing."));
            return;
        }
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.rgb(38, 50, 56));
        TextView text = new TextView(activity);
        text.setText("Ad");
        text.setTextColor(Color.WHITE);
        text.setTextSize(32);
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(v -> dialog.dismiss());
        layout.addView(text);
        layout.addView(close);
        dialog.setContentView(layout);
        dialog.setOnDismissListener(d -> {
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
        dialog.show();
        if (callback != null) callback.onAdShowedFullScreenContent();
    }
}
