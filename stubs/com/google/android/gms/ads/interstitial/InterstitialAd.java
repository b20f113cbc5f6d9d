package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;

/** Stand-in for AdMob's interstitial ad: a plain full-screen placeholder (see MobileAds). */
public class InterstitialAd {
    private FullScreenContentCallback callback;

    /**
     * The unit id and request are ignored, so any unit fills unless MobileAds.setLoadsFail is on.
     */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
        MobileAds.answer(new InterstitialAd(), (ad, error) -> {
            if (ad != null) loadCallback.onAdLoaded(ad);
            else loadCallback.onAdFailedToLoad(error);
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        MobileAds.showPlaceholder(activity, callback);
    }
}
