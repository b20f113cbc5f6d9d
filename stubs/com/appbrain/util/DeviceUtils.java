/*
 * Large and extra-large screen layouts both count.
 */
package com.appbrain.util;

import android.content.Context;
import android.content.res.Configuration;

/** Stand-in for the ad SDK's device helpers. */
public final class DeviceUtils {
    public static boolean isLargeScreen(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
