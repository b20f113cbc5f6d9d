package com.appbrain.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import proto.AdFormat;

/** Stand-in for the ad SDK's preloading: it asks the ad cache for an interstitial ad. */
final class AdPreloader {
    static void start(Context context) {
        new Handler(Looper.getMainLooper()).post(() -> AdCache.getInstance().requestAd(AdFormat.INTERSTITIAL, null, null, null));
    }
}
