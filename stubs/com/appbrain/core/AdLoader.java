package com.appbrain.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.appbrain.common.BackgroundExecutor;
import com.appbrain.util.ResultCallback;

import proto.AdFormat;
import proto.AdRequest;
import proto.AdResponse;

/**
 * Stand-in for the ad SDK's network banner loader: it asks the ad server for a banner and, with
 * fill, answers with the local banner views; without, null.
 */
final class AdLoader {
    static void load(final Context context, final BannerSettings settings, final ResultCallback callback) {
        BackgroundExecutor.execute(() -> {
            AdResponse response;
            try {
                response = ProtoClient.getInstance().fetchAds((AdRequest) AdRequest.newBuilder().setFormat(AdFormat.BANNER).build());
            } catch (Exception e) {
                response = null;
            }
            final BannerFactory factory = response != null && response.getHasFill() ? BannerViewFactory.create(context, settings) : null;
            new Handler(Looper.getMainLooper()).post(() -> callback.onResult(factory));
        });
    }
}
