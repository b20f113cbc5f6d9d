package com.appbrain.core;

import protos.InterstitialEvent;

/** Display options for interstitial events that bring none. */
final class InterstitialDefaults {
    static InterstitialEvent.DisplayOptions getCustomOptions() {
        return new InterstitialEvent.DisplayOptions();
    }

    static InterstitialEvent.DisplayOptions getDefaultOptions() {
        return new InterstitialEvent.DisplayOptions();
    }
}
