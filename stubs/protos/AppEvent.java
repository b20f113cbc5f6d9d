package protos;

import org.json.JSONObject;

import j1.Json;
import j1.s_2;
import j1.u_2;
import j1.x_2;

/** Stand-in for the ad SDK's app event message (a click, install, uninstall ...). */
public final class AppEvent extends u_2 {
    private final JSONObject fields;

    private AppEvent(JSONObject fields) {
        this.fields = fields;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static x_2 parser() {
        return data -> new AppEvent(Json.parse(data));
    }

    @Override
    public byte[] a() {
        return Json.bytes(fields);
    }

    public String getPackageName() { return fields.optString("packageName"); }

    public AppEventType getSource() { return AppEventType.valueOf(fields.optString("source")); }

    public boolean getFailed() { return fields.optBoolean("failed"); }

    @Override
    public boolean equals(Object o) {
        return o instanceof AppEvent && fields.toString().equals(((AppEvent) o).fields.toString());
    }

    @Override
    public int hashCode() {
        return fields.toString().hashCode();
    }

    public static final class Builder implements u_2.a_2 {
        private final JSONObject fields = new JSONObject();

        public Builder setPackageName(String value) { Json.put(fields, "packageName", value); return this; }

        public Builder setSource(AppEventType value) { Json.put(fields, "source", value.name()); return this; }

        public Builder setElapsedRealtime(long value) { Json.put(fields, "elapsedRealtime", value); return this; }

        public Builder setTimestamp(long value) { Json.put(fields, "timestamp", value); return this; }

        public Builder setProvider(String value) { Json.put(fields, "provider", value); return this; }

        public Builder setToken(String value) { Json.put(fields, "token", value); return this; }

        public Builder setInstallTime(long value) { Json.put(fields, "installTime", value); return this; }

        public Builder setFailed() { Json.put(fields, "failed", true); return this; }

        public AppEvent v() { return new AppEvent(fields); }

        @Override
        public u_2 h() { return v(); }
    }
}
