package protos;

import org.json.JSONObject;

import j1.Json;
import j1.u_2;

/**
 * Stand-in for the ad SDK's interstitial event message: when (type, condition, minimum time
 * away) an interstitial may be offered, and how.
 */
public final class InterstitialEvent extends u_2 {
    public enum Type { USER_COMEBACK, ACTIVITY_STARTED }

    private final JSONObject fields;

    InterstitialEvent(JSONObject fields) {
        this.fields = fields;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    JSONObject fields() {
        return fields;
    }

    @Override
    public byte[] a() {
        return Json.bytes(fields);
    }

    public Type getType() { return Type.valueOf(fields.optString("type", Type.USER_COMEBACK.name())); }

    public String getAdId() { return fields.optString("adId", null); }

    public boolean hasScreenType() { return fields.has("screenType"); }

    public int getScreenType() { return fields.optInt("screenType"); }

    public boolean hasSampling() { return fields.has("sampling"); }

    public double getSampling() { return fields.optDouble("sampling"); }

    public boolean hasCustomOptions() { return false; }

    public DisplayOptions getCustomOptions() { return new DisplayOptions(); }

    public boolean hasDefaultOptions() { return false; }

    public DisplayOptions getDefaultOptions() { return new DisplayOptions(); }

    public ComebackSettings getComebackSettings() { return new ComebackSettings(fields.optLong("minStoppedTime")); }

    /** How the interstitial is displayed (the stand-in carries no options). */
    public static final class DisplayOptions {
    }

    public static final class ComebackSettings {
        private final long minStoppedTime;

        ComebackSettings(long minStoppedTime) {
            this.minStoppedTime = minStoppedTime;
        }

        /** Milliseconds the app must have been away. */
        public long getMinStoppedTime() { return minStoppedTime; }
    }

    public static final class Condition {
        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            boolean always;

            public Builder setAlways() { always = true; return this; }
        }
    }

    public static final class Builder {
        private final JSONObject fields = new JSONObject();

        public Builder setType(Type value) { Json.put(fields, "type", value.name()); return this; }

        public Builder setName(String value) { Json.put(fields, "name", value); return this; }

        public Builder setEnabled() { Json.put(fields, "enabled", true); return this; }

        public Builder setCondition(Condition.Builder value) { Json.put(fields, "always", value.always); return this; }

        public Builder setMinStoppedTime(long value) { Json.put(fields, "minStoppedTime", value); return this; }

        public InterstitialEvent v() { return new InterstitialEvent(fields); }
    }
}
