package com.flurry.android;

/** Stand-in for Flurry's session listener (not served). */
public interface FlurryAgentListener {
    void onSessionStarted();
}
