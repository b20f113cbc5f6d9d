package app.measurement;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.g2_2;

import java.util.List;
import java.util.Map;

/**
 * Thin wrapper that forwards every call to the delegate and keeps no state of its own.
 */
public class MeasurementClient {
    private final g2_2 delegate;

    public MeasurementClient(g2_2 delegate) {
        this.delegate = delegate;
    }

    /**
     * Builds the delegate through g2_2.g with all five arguments unchanged, then wraps it through
     * w().
     */
    public static MeasurementClient create(Context context, String appId, String merchantId, String environment, Bundle options) {
        return g2_2.g(context, appId, merchantId, environment, options).w();
    }

    public void setUserId(String userId) {
        delegate.z(userId);
    }

    public void logEvent(String category, String event, Bundle params) {
        delegate.s(category, event, params);
    }

    public void endSession(String sessionId) {
        delegate.C(sessionId);
    }

    public long getTimestamp() {
        return delegate.b();
    }

    public String getAppInstanceId() {
        return delegate.F();
    }

    public String getGmpAppId() {
        return delegate.G();
    }

    public List getConditionalUserProperties(String origin, String prefix) {
        return delegate.h(origin, prefix);
    }

    public String getCurrentScreenName() {
        return delegate.H();
    }

    public String getCurrentScreenClass() {
        return delegate.I();
    }

    public String getAppId() {
        return delegate.J();
    }

    public int getMaxUserProperties(String origin) {
        return delegate.a(origin);
    }

    public Map getUserProperties(String origin, String name, boolean includeSystem) {
        return delegate.i(origin, name, includeSystem);
    }

    public void clearConditionalUserProperty(String origin, String key, Bundle params) {
        delegate.A(origin, key, params);
    }

    /**
     * Same delegate call as setConditionalUserPropertyAndGet but with the flag false, and the
     * returned Bundle is dropped.
     */
    public void setConditionalUserProperty(Bundle params) {
        delegate.c(params, false);
    }

    /**
     * Passes true as the flag; only this form hands the delegate's Bundle back to the caller.
     */
    public Bundle setConditionalUserPropertyAndGet(Bundle params) {
        return delegate.c(params, true);
    }

    public void setDefaultEventParameters(Bundle params) {
        delegate.l(params);
    }

    public void setEventParameters(Bundle params) {
        delegate.y(params);
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClass) {
        delegate.k(activity, screenName, screenClass);
    }

    /**
     * The fourth argument is always true here; callers cannot choose it.
     */
    public void setUserProperty(String category, String name, Object value) {
        delegate.u(category, name, value, true);
    }
}
