package com.appbrain.core;

import com.google.protobuf.MessageLite;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import requestproto.Payload;
import sdkproto.Event;
import sdkproto.EventType;
import sdkproto.RequestParams;

/**
 * Stand-in for the ad SDK's reporting to its server (the ad server is not rebuilt): events and
 * pings become payloads built by a BaseRequestBuilder and are kept as the server's log.
 */
public class EventReporter {
    private static final EventReporter INSTANCE = new EventReporter();
    private final List<Payload.Builder> sent = new CopyOnWriteArrayList<>();

    /** Fills a request with the parameters of its kind. */
    private static final class Builder extends BaseRequestBuilder {
        @Override
        public void fillInfo(MessageLite.Builder info, RequestParams params) {
            ((Event.Builder) info).setParams(params.kind);
        }
    }

    public static EventReporter getInstance() {
        return INSTANCE;
    }

    static Event.Builder newEvent(EventType type) {
        return Event.newBuilder().setType(type);
    }

    /** The stand-in server needs no connection set up. */
    void init() {
    }

    void report(Event.Builder event, boolean now) {
        sent.add(new Builder().buildEvent(event.build(), "event"));
    }

    void sendPing() {
        sent.add(new Builder().buildPing(newEvent(EventType.PRECONDITION).setMessage("ping").build(), "ping"));
    }

    /** What reached the server. */
    public List<Payload.Builder> sent() {
        return sent;
    }
}
