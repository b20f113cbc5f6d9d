/*
 * Keeps a queue of app events that is stored in a preference, and sends those events to the
 * server. Each event records both the monotonic time since boot and the wall-clock time. Events go
 * into a synchronized list backed by a preference, which holds at most 32 entries. An event leaves
 * the list only when the server returns a non-null response for it. sendThen posts work to the app
 * context: install checks run first, then an AsyncSendTask sends the queue in the background and
 * uses the check result as the next delay. The record methods either queue an event or record a
 * click, then schedule an immediate run with delay 0.
 */
package com.appbrain.core;

import android.os.SystemClock;

import com.appbrain.util.AppContext;
import com.appbrain.util.Logger;

import java.util.Collections;
import java.util.List;

import protos.AppEvent;
import protos.AppEventType;
import protos.ServerResponse;

/**
 * Manages the queue for sending events to the server.
 */
public class AppEventQueue {
    private final InstallTracker installTracker;
    private final List pendingEvents;

    private AppEventQueue() {
        this.installTracker = new InstallTracker();
        // Stored under the "SendAppEvents" preference, so queued events survive a restart. The
        // synchronized wrapper guards single calls only, which is why sendPending iterates over a
        // copy.
        this.pendingEvents = Collections.synchronizedList(
                new PrefBackedCollections.PrefList("SendAppEvents", AppEvent.parser()));
    }

    /**
     * Returns the static instance of this class.
     */
    public static AppEventQueue getInstance() {
        return InstanceHolder.instance;
    }

    static AppEvent.Builder buildEvent(String packageName, AppEventType source, String provider,
            String token) {
        AppEvent.Builder builder = AppEvent.newBuilder();
        builder.setPackageName(packageName);
        builder.setSource(source);

        // Both clocks are kept: elapsedRealtime is monotonic since boot, while currentTimeMillis
        // is wall-clock time and can jump.
        builder.setElapsedRealtime(SystemClock.elapsedRealtime());
        builder.setTimestamp(System.currentTimeMillis());
        builder.setProvider(provider);
        builder.setToken(token);
        return builder;
    }

    /**
     * Tries to send pending events.
     *
     * @return false if sending stopped because of an exception, true otherwise
     */
    final synchronized boolean sendPending() {
        // Iterating over a toArray copy lets events be removed inside the loop without a
        // ConcurrentModificationException. Events added during the pass wait for the next call.
        for (AppEvent event : (AppEvent[]) pendingEvents.toArray(new AppEvent[0])) {
            ServerResponse resp;
            try {
                resp = ServerClient.getInstance().sendAppEvent(event);
            } catch (Exception e) {
                // The first failure stops the pass, so this event and all later ones stay queued.
                // AsyncSendTask then limits the retry delay.
                return false;
            }

            // A null response keeps the event queued but does not stop the loop, and the method
            // still returns true.
            if (resp == null) {
                Logger.error("Empty response saving SendAppEvent");
            } else {
                pendingEvents.remove(event);
            }
        }
        return true;
    }

    public final void sendThen(final Runnable callback) {
        AppContext.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The delay returned by runChecks becomes the next scheduling delay, unless
                // sending fails.
                long nextCheckMs = installTracker.runChecks();
                new AsyncSendTask(AppEventQueue.this, nextCheckMs, callback).execute(new Void[0]);
            }
        });
    }

    /**
     * Records a plain event.
     */
    final void recordPlainEvent(String className, String instanceId, String url) {
        this.installTracker.recordClick(className, instanceId, url);
        SchedulerHelper.schedule(0);
    }

    final void queueEvent(String packageName, AppEventType source, String provider,
            String token, boolean failed) {
        AppEvent.Builder builder = buildEvent(packageName, source, provider, token);
        // The failed flag is recorded only for FINAL_CHECK events and is ignored for every other
        // source.
        if (source == AppEventType.FINAL_CHECK && failed) {
            builder.setFailed(true);
        }
        enqueue(builder);
    }

    final void enqueue(AppEvent.Builder builder) {
        AppEvent event = builder.build();
        pendingEvents.add(event);
    }

    final void recordInvalidUrl(String className, String instanceId, String url) {
        // className is passed as the package name, instanceId as the provider and url as the
        // token.
        queueEvent(className, AppEventType.INVALID_URL, instanceId, url, false);
        SchedulerHelper.schedule(0);
    }

    final void recordValidUrl(String className, String instanceId, String url) {
        queueEvent(className, AppEventType.VALID_URL, instanceId, url, false);
        SchedulerHelper.schedule(0);
    }

    /**
     * The holder class is initialised on the first getInstance call, and the JVM makes that
     * initialisation thread-safe.
     */
    private abstract static class InstanceHolder {
        private static final AppEventQueue instance = new AppEventQueue();
    }
}
