package com.appbrain.util;

/** Stand-in for the ad SDK's value provider. */
public interface ValueProvider {
    Object get();
}
