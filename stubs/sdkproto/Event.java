package sdkproto;

import org.json.JSONObject;

import j1.Json;
import j1.p_2;
import j1.u_2;

/** Stand-in for the ad SDK's diagnostic event message. */
public final class Event extends p_2 {
    private final JSONObject fields;

    private Event(JSONObject fields) {
        this.fields = fields;
    }

    public static Builder newBuilder(EventType type) {
        return new Builder(Json.put(new JSONObject(), "type", type.name()));
    }

    @Override
    public byte[] a() {
        return Json.bytes(fields);
    }

    @Override
    public u_2.a_2 E() {
        try {
            return new Builder(new JSONObject(fields.toString()));
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class Builder implements u_2.a_2 {
        private final JSONObject fields;

        Builder(JSONObject fields) {
            this.fields = fields;
        }

        public Builder setMessage(String value) { Json.put(fields, "message", value); return this; }

        public Builder setLevel(int value) { Json.put(fields, "level", value); return this; }

        public Builder setTag(String value) { Json.put(fields, "tag", value); return this; }

        /** Request parameters the reporter adds before sending. */
        public Builder setParams(String value) { Json.put(fields, "params", value); return this; }

        public Event build() { return new Event(fields); }

        @Override
        public u_2 h() { return build(); }
    }
}
