package com.appbrain.core;

import android.content.Context;
import android.content.Intent;

import com.appbrain.AppBrainActivity;

import protos.InterstitialEvent;
import protos.OfferWallSource;

/**
 * Stand-in for the ad SDK's interstitial: show() opens the SDK's plain full-screen ad activity,
 * kept for the sampled share of calls, and tells whether it did.
 */
final class InterstitialController {
    private final InterstitialRequest request;

    InterstitialController(InterstitialRequest request, InterstitialEvent.DisplayOptions options, Object listener, Object extra, boolean preload) {
        this.request = request;
    }

    void prepare(Context context) {
    }

    boolean show(Context context, InterstitialEvent.DisplayOptions options, double sampling, OfferWallSource source) {
        if (Math.random() >= sampling) return false;
        Intent intent = new Intent(context, AppBrainActivity.class).putExtra("source", String.valueOf(source))
                .putExtra("type", sdkproto.AdType.INTERSTITIAL.name());
        if (request.options.getAdId() != null) intent.putExtra("ad_id", request.options.getAdId());
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
