/*
 * Thin facade over a measurement delegate: each instance method forwards its arguments to a
 * delegate method and returns the delegate's result unchanged, adding no checks, caching or
 * threading of its own. The delegate is fixed at construction, so one MeasurementClient always
 * talks to one delegate. A few methods add a fixed boolean argument the caller cannot choose. The
 * static factory does not call the constructor directly; it asks MeasurementDelegate.getInstance
 * for a delegate and returns the client that delegate hands back.
 */
package app.measurement;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.MeasurementDelegate;

import java.util.List;
import java.util.Map;

public class MeasurementClient {
    /**
     * Assigned once by the constructor and never replaced; the constructor does not check for
     * null, so a null delegate fails only on the first forwarded call, with NullPointerException.
     */
    private final MeasurementDelegate delegate;

    public MeasurementClient(MeasurementDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Builds the delegate through MeasurementDelegate.getInstance with all five arguments unchanged,
     * then wraps it through getClient().
     */
    public static MeasurementClient create(Context context, String appId, String merchantId, String environment, Bundle options) {
        return MeasurementDelegate.getInstance(context, appId, merchantId, environment, options).getClient();
    }

    public void setUserId(String userId) {
        delegate.setUserId(userId);
    }

    public void logEvent(String category, String event, Bundle params) {
        delegate.logEvent(category, event, params);
    }

    public void endSession(String sessionId) {
        delegate.endSession(sessionId);
    }

    public long getTimestamp() {
        return delegate.getTimestamp();
    }

    public String getAppInstanceId() {
        return delegate.getAppInstanceId();
    }

    public String getGmpAppId() {
        return delegate.getGmpAppId();
    }

    public List getConditionalUserProperties(String origin, String prefix) {
        return delegate.getConditionalUserProperties(origin, prefix);
    }

    public String getCurrentScreenName() {
        return delegate.getCurrentScreenName();
    }

    public String getCurrentScreenClass() {
        return delegate.getCurrentScreenClass();
    }

    public String getAppId() {
        return delegate.getAppId();
    }

    public int getMaxUserProperties(String origin) {
        return delegate.getMaxUserProperties(origin);
    }

    public Map getUserProperties(String origin, String name, boolean includeSystem) {
        return delegate.getUserProperties(origin, name, includeSystem);
    }

    public void clearConditionalUserProperty(String origin, String key, Bundle params) {
        delegate.clearConditionalUserProperty(origin, key, params);
    }

    public void setConditionalUserProperty(Bundle params) {
        // The second argument is fixed at false, and the Bundle the delegate returns is discarded.
        delegate.setConditionalUserProperty(params, false);
    }

    public Bundle setConditionalUserPropertyAndGet(Bundle params) {
        // The same delegate call as setConditionalUserProperty, but with true, and the resulting
        // Bundle is returned to the caller.
        return delegate.setConditionalUserProperty(params, true);
    }

    public void setDefaultEventParameters(Bundle params) {
        delegate.setDefaultEventParameters(params);
    }

    public void setEventParameters(Bundle params) {
        delegate.setEventParameters(params);
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClass) {
        delegate.setCurrentScreen(activity, screenName, screenClass);
    }

    public void setUserProperty(String category, String name, Object value) {
        // The fourth argument is always true; callers have no way to pass another value.
        delegate.setUserProperty(category, name, value, true);
    }
}
