/*
 * Carries the options of one interstitial; the field is final and set once at construction.
 */
package com.appbrain.core;

import api.InterstitialOptions;

/** What an interstitial is asked to show. */
final class InterstitialRequest {
    final InterstitialOptions options;

    InterstitialRequest(InterstitialOptions options) {
        this.options = options;
    }
}
