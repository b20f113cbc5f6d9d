/*
 * Both methods return the proto's default DisplayOptions instance, so the custom and default
 * options are the same unset message.
 */
package com.appbrain.core;

import protos.InterstitialEvent;

/** Display options for interstitial events that bring none. */
final class InterstitialDefaults {
    static InterstitialEvent.DisplayOptions getCustomOptions() {
        return InterstitialEvent.DisplayOptions.getDefaultInstance();
    }

    static InterstitialEvent.DisplayOptions getDefaultOptions() {
        return InterstitialEvent.DisplayOptions.getDefaultInstance();
    }
}
