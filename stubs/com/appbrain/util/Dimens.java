package com.appbrain.util;

import android.content.Context;

/** Stand-in for the ad SDK's density conversion. */
public final class Dimens {
    private static float density;

    public static void init(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public static int dpToPx(float dp) {
        // Before init runs, density is read from the app context.
        if (density == 0) init(AppContext.get());
        return Math.round(dp * density);
    }
}
