/*
 * Wraps one position in a shared AdResponse, and each getter reads that position's entry from the
 * response.
 */
package com.appbrain.core;

import proto.AdResponse;

/** One ad of a response. */
public final class Ad {
    private final AdResponse response;
    private final int index;

    Ad(AdResponse response, int index) {
        this.response = response;
        this.index = index;
    }

    public String getPackageName() {
        return response.getAdPackage(index);
    }
}
