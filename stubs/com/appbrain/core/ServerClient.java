package com.appbrain.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import protos.AppEvent;
import protos.ServerResponse;

/**
 * Stand-in for the ad server's app-event endpoint (the ad server is not rebuilt): it keeps every
 * event it accepts. A test's own call can make it fail or answer nothing.
 */
public final class ServerClient {
    public enum Mode { ACCEPT, EMPTY, FAIL }

    private static final ServerClient INSTANCE = new ServerClient();
    private final List<AppEvent> received = new CopyOnWriteArrayList<>();
    private volatile Mode mode = Mode.ACCEPT;

    public static ServerClient getInstance() {
        return INSTANCE;
    }

    ServerResponse sendAppEvent(AppEvent event) throws java.io.IOException {
        if (mode == Mode.FAIL) throw new java.io.IOException("server not reachable");
        if (mode == Mode.EMPTY) return null;
        received.add(event);
        return new ServerResponse();
    }

    /** Test hook: how later events are answered. */
    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /** The events the server accepted. */
    public List<AppEvent> received() {
        return received;
    }
}
