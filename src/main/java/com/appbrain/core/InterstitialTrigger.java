/*
 * Shows an interstitial for a given event type, stopping at the first one that actually displays.
 * Each call reloads the event list from a stored preference and adjusts its user-comeback entries
 * according to a stored ConfigMode. It then walks the events of the requested type that the
 * caller's filter accepts. For each one it builds request options, picks custom and default
 * display options and a sampling rate (falling back to shared defaults), and asks a new
 * InterstitialController to prepare and show. A successful show records the time, which blocks
 * further shows for 2 seconds.
 */
package com.appbrain.core;

import android.content.Context;
import android.os.SystemClock;
import android.util.Base64;

import com.appbrain.util.AppContext;
import com.google.protobuf.InvalidProtocolBufferException;
import com.appbrain.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import api.ConfigMode;
import api.InterstitialOptions;
import protos.InterstitialEvent;
import protos.InterstitialEventList;
import protos.OfferWallSource;

/**
 * Shows interstitials for interstitial events.
 */
public class InterstitialTrigger {
    /**
     * Long.MIN_VALUE makes the first call pass the 2-second check.
     */
    private long lastShownTime = Long.MIN_VALUE;
    private boolean enabled = true;

    /**
     * A filter deciding which interstitial events may be shown.
     */
    public static interface InterstitialFilter {
        /**
         * @return true if the entry should be accepted.
         */
        boolean accepts(InterstitialEvent entry);
    }

    private InterstitialTrigger() {
    }

    private static List loadPendingEvents() {
        List events = new ArrayList();
        // Saved events are stored as URL-safe Base64 of an InterstitialEventList. Bad data leaves
        // the list empty, but the config step below can still add an event to it.
        String savedEventsString = PrefStore.getString("actintevts", null);
        if (savedEventsString != null) {
            try {
                InterstitialEventList savedEvents =
                        InterstitialEventList.parseFrom(Base64.decode(savedEventsString, Base64.URL_SAFE));
                events.addAll(savedEvents.getEventsList());
            } catch (InvalidProtocolBufferException e) {
                // If something went wrong in parsing, just ignore.
            } catch (IllegalArgumentException e) {
                // Ignore if preference value is not valid Base64
            }
        }

        // If set up to "on" always show an user comeback event, so always show
        // an interstitial.
        // Stored as an ordinal. The FROM_DASHBOARD default leaves the saved events unchanged.
        ConfigMode configEnum = ConfigMode.values()[AppContext.getInstance().getPrefs().getInt(
                "usrcmbtr_conf",
                ConfigMode.FROM_DASHBOARD.ordinal())];
        // FROM_DASHBOARD keeps the saved events as they are. OFF removes every USER_COMEBACK
        // event. ON makes sure at least one exists.
        if (configEnum != ConfigMode.FROM_DASHBOARD) {
            if (configEnum == ConfigMode.OFF) {
                Iterator iterator = events.iterator();
                while (iterator.hasNext()) {
                    InterstitialEvent event = (InterstitialEvent) iterator.next();
                    if (event.getType() == InterstitialEvent.Type.USER_COMEBACK) {
                        iterator.remove();
                    }
                }
            } else if (configEnum == ConfigMode.ON) {
                // If a saved USER_COMEBACK event exists, the list is returned unchanged, so the
                // saved event's condition and options apply instead of the added one.
                for (InterstitialEvent event : (List<InterstitialEvent>) events) {
                    if (event.getType() == InterstitialEvent.Type.USER_COMEBACK) {
                        return events;
                    }
                }

                // Always add a user comeback event, so always show an interstitial.
                InterstitialEvent.Builder comebackEvent = InterstitialEvent.newBuilder();
                // The added event has no ad id, screen type, display options or sampling.
                // showInterstitial therefore uses InterstitialDefaults and AdMessages for those
                // values.
                comebackEvent.setCondition(InterstitialEvent.Condition.newBuilder().setAlways(true));
                comebackEvent.setType(InterstitialEvent.Type.USER_COMEBACK);
                comebackEvent.setName("event_user_comeback");
                comebackEvent.setEnabled(true);
                events.add(comebackEvent.build());

            } else {
                Logger.error("Unhandled config: " + configEnum);
            }
        }
        return events;
    }

    /**
     * The method is synchronized, so checking and updating lastShownTime cannot interleave between
     * callers. Candidate events are tried in their stored order.
     */
    final synchronized void showInterstitial(Context context, InterstitialEvent.Type eventType,
            InterstitialFilter filter) {
        if (!enabled) {
            return;
        }

        long now = SystemClock.elapsedRealtime();
        // Example: if the last show was at 10000 ms, a call at 11500 returns because 10000 > 9500,
        // while a call at 12500 goes on because 10000 > 10500 is false.
        if (lastShownTime > now - 2 * 1000) {
            // Never show faster than once in 2 seconds.
            return;
        }

        // The list is reloaded on every call, so preference changes take effect on the next
        // trigger.
        List events = loadPendingEvents();

        for (InterstitialEvent event : (List<InterstitialEvent>) events) {
            if (event.getType() != eventType) {
                continue;
            }
            if (!filter.accepts(event)) {
                continue;
            }
            InterstitialOptions options = new InterstitialOptions();
            options.setAdId(event.getAdId());

            // Only screen types 1 and 2 are mapped. Any other value, or no value, leaves the
            // options' own screen type.
            if (event.hasScreenType()) {
                if (event.getScreenType() == 1) {
                    options.setScreenType(InterstitialOptions.ScreenType.FULLSCREEN);
                } else if (event.getScreenType() == 2) {
                    options.setScreenType(InterstitialOptions.ScreenType.DIALOG);
                }
            }
            // The custom options configure the controller, while the default options are passed to
            // show.
            InterstitialEvent.DisplayOptions customOptions;
            if (event.hasCustomOptions()) {
                customOptions = event.getCustomOptions();
            } else {
                customOptions = InterstitialDefaults.getCustomOptions();
            }

            InterstitialEvent.DisplayOptions defaultOptions;
            if (event.hasDefaultOptions()) {
                defaultOptions = event.getDefaultOptions();
            } else {
                defaultOptions = InterstitialDefaults.getDefaultOptions();
            }

            double sampling =
                    event.hasSampling() ? event.getSampling() : AdMessages.getDefaultSampling();

            OfferWallSource eventType2;
            // Event types without a mapped OfferWallSource are shown with a null source.
            switch (event.getType()) {
                case USER_COMEBACK:
                        eventType2 = OfferWallSource.USER_COMEBACK_INTERSTITIAL_EVENT;
                        break;
                case ACTIVITY_STARTED:
                        eventType2 = OfferWallSource.ACTIVITY_STARTED_INTERSTITIAL_EVENT;
                        break;
                default:
                    Logger.warn("Missing OfferWallSource for InterstitialEventType " + event.getType());
                    eventType2 = null;
                    break;
            }

            // A new controller is made for each candidate and must be prepared before show is
            // called.
            InterstitialController trigger = new InterstitialController(
                    new InterstitialRequest(options), customOptions, null, null, false);
            trigger.prepare(context);
            boolean showed = trigger.show(
                    context, defaultOptions, sampling, eventType2);
            // The time is recorded only on a successful show. If showing fails, the loop moves on
            // to the next matching event.
            if (showed) {
                lastShownTime = SystemClock.elapsedRealtime();
            }
            if (showed) {
                return;
            }
        }
    }

    /**
     * Returns the static instance of this class.
     */
    public static InterstitialTrigger getInstance() {
        return InstanceHolder.instance;
    }

    private abstract static class InstanceHolder {
        private static final InterstitialTrigger instance = new InterstitialTrigger();
    }
}
