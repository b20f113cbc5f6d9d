package proto;

import org.json.JSONObject;

import j1.Json;
import j1.u_2;
import j1.x_2;

/** Stand-in for the ad SDK's record of a clicked package being tracked for its install. */
public final class InstallTrackingItem extends u_2 {
    private final JSONObject fields;

    private InstallTrackingItem(JSONObject fields) {
        this.fields = fields;
    }

    public static Builder newBuilder() {
        return new Builder(new JSONObject());
    }

    public static x_2 parser() {
        return data -> new InstallTrackingItem(Json.parse(data));
    }

    @Override
    public byte[] a() {
        return Json.bytes(fields);
    }

    public Builder toBuilder() {
        try {
            return new Builder(new JSONObject(fields.toString()));
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public long getTimestamp() { return fields.optLong("timestamp"); }

    public int getState() { return fields.optInt("state"); }

    public String getDisplayType() { return fields.optString("displayType"); }

    public String getMarketLink() { return fields.optString("marketLink"); }

    public static final class Builder implements u_2.a_2 {
        private final JSONObject fields;

        Builder(JSONObject fields) {
            this.fields = fields;
        }

        public Builder setTimestamp(long value) { Json.put(fields, "timestamp", value); return this; }

        public Builder setState(int value) { Json.put(fields, "state", value); return this; }

        public Builder setDisplayType(String value) { Json.put(fields, "displayType", value); return this; }

        public Builder setMarketLink(String value) { Json.put(fields, "marketLink", value); return this; }

        public InstallTrackingItem build() { return new InstallTrackingItem(fields); }

        @Override
        public u_2 h() { return build(); }
    }
}
