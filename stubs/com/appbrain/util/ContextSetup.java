package com.appbrain.util;

import android.content.Context;

/** Stand-in for the ad SDK's context setup: keeps the app context. */
public final class ContextSetup {
    public static void init(Context context) {
        com.appbrain.common.AppContext.set(context);
    }
}
