package com.appbrain.core;

import java.util.List;

import sdkproto.RequestParams;

/** Stand-in for the parameters the ad SDK adds to its pings and event batches. */
final class RequestSettings {
    private static final RequestSettings INSTANCE = new RequestSettings();

    static RequestSettings getInstance() {
        return INSTANCE;
    }

    RequestParams getPingParams(List items) {
        return new RequestParams("ping");
    }

    RequestParams getEventParams(List items) {
        return new RequestParams("event");
    }
}
