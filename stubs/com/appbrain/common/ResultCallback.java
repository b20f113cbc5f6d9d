package com.appbrain.common;

/** Stand-in for the ad SDK's result callback. */
public interface ResultCallback {
    void onResult(Object result);
}
