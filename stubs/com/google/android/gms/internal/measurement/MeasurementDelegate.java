package com.google.android.gms.internal.measurement;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.measurement.MeasurementClient;

/**
 * Stand-in for the analytics SDK's measurement delegate (an analytics service, not rebuilt),
 * its methods named as the MeasurementClient calls they serve: it keeps what it is told in
 * memory and answers from that.
 */
public class MeasurementDelegate {
    private final String packageName, appId;
    private final String instanceId = UUID.randomUUID().toString();
    private long nextEventId = 1;
    private String userId, screenName, screenClass;
    private final List<Bundle> events = new ArrayList<>();
    private final List<String> endedSessions = new ArrayList<>();
    private final Map<String, Object> userProperties = new HashMap<>();
    private final List<Bundle> conditionalProperties = new ArrayList<>();
    private final Bundle defaultEventParameters = new Bundle();

    private MeasurementDelegate(Context context, String appId) {
        this.packageName = context.getPackageName();
        this.appId = appId;
    }

    public static MeasurementDelegate getInstance(Context context, String appId, String merchantId, String environment, Bundle options) {
        return new MeasurementDelegate(context, appId);
    }

    public MeasurementClient getClient() {
        return new MeasurementClient(this);
    }

    /** The user id. */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /** Logs an event with the default parameters added. */
    public void logEvent(String origin, String name, Bundle params) {
        Bundle event = new Bundle(defaultEventParameters);
        if (params != null) event.putAll(params);
        event.putString("origin", origin);
        event.putString("name", name);
        events.add(event);
    }

    /** Ends a session. */
    public void endSession(String sessionId) {
        endedSessions.add(sessionId);
    }

    /** A new, larger value on each call. */
    public long getTimestamp() {
        return nextEventId++;
    }

    public String getAppInstanceId() {
        return instanceId;
    }

    public String getGmpAppId() {
        return appId;
    }

    /** The conditional properties of an origin whose name starts with the prefix. */
    public List getConditionalUserProperties(String origin, String prefix) {
        List<Bundle> found = new ArrayList<>();
        for (Bundle property : conditionalProperties)
            if (origin.equals(property.getString("origin")) && String.valueOf(property.getString("name")).startsWith(prefix == null ? "" : prefix))
                found.add(property);
        return found;
    }

    public String getCurrentScreenName() {
        return screenName;
    }

    public String getCurrentScreenClass() {
        return screenClass;
    }

    public String getAppId() {
        return packageName;
    }

    /** How many user properties an origin may set. */
    public int getMaxUserProperties(String origin) {
        return 25;
    }

    /** The user properties whose name starts with name (all with null); the user id counts as a system one. */
    public Map getUserProperties(String origin, String name, boolean includeSystem) {
        Map<String, Object> found = new HashMap<>();
        for (Map.Entry<String, Object> property : userProperties.entrySet())
            if (name == null || property.getKey().startsWith(name)) found.put(property.getKey(), property.getValue());
        if (includeSystem && userId != null) found.put("_id", userId);
        return found;
    }

    /** Clears a conditional property. */
    public void clearConditionalUserProperty(String origin, String name, Bundle params) {
        for (int i = conditionalProperties.size() - 1; i >= 0; i--)
            if (name.equals(conditionalProperties.get(i).getString("name"))) conditionalProperties.remove(i);
    }

    /** Stores a conditional property; with the flag, a copy is returned. */
    public Bundle setConditionalUserProperty(Bundle params, boolean returnIt) {
        conditionalProperties.add(new Bundle(params));
        return returnIt ? new Bundle(params) : null;
    }

    public void setDefaultEventParameters(Bundle params) {
        defaultEventParameters.clear();
        defaultEventParameters.putAll(params);
    }

    public void setEventParameters(Bundle params) {
        defaultEventParameters.putAll(params);
    }

    public void setCurrentScreen(Activity activity, String name, String className) {
        screenName = name;
        screenClass = className != null ? className : activity.getClass().getName();
    }

    public void setUserProperty(String origin, String name, Object value, boolean setNow) {
        userProperties.put(name, value);
    }

    /** The logged events, for a reader of the stand-in. */
    public List<Bundle> events() {
        return events;
    }
}
