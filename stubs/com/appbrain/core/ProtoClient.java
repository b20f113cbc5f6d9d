package com.appbrain.core;

import java.util.concurrent.atomic.AtomicInteger;

import proto.AdRequest;
import proto.AdResponse;

/**
 * Stand-in for the ad server's ad endpoint (the ad server is not rebuilt): it serves the
 * response it was given (none: no fill) and counts the requests. A test's own call can make it
 * fail.
 */
public final class ProtoClient {
    private static final ProtoClient INSTANCE = new ProtoClient();
    private volatile AdResponse inventory;
    private volatile boolean failing;
    private final AtomicInteger requests = new AtomicInteger();

    public static ProtoClient getInstance() {
        return INSTANCE;
    }

    AdResponse fetchAds(AdRequest request) throws java.io.IOException {
        requests.incrementAndGet();
        if (failing) throw new java.io.IOException("server not reachable");
        return inventory != null ? inventory : AdResponse.newBuilder().build();
    }

    /** Test hook: the ads to serve (null: no fill), and whether requests fail. */
    public void serve(AdResponse response, boolean fail) {
        inventory = response;
        failing = fail;
    }

    public int requests() {
        return requests.get();
    }
}
