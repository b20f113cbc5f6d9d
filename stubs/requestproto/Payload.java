package requestproto;

import j1.j_2;

/** Stand-in for the payload that carries a request to the ad server. */
public final class Payload {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private j_2 data;
        private String message;

        public Builder setData(j_2 value) { data = value; return this; }

        public Builder setMessage(String value) { message = value; return this; }

        public j_2 getData() { return data; }

        public String getMessage() { return message; }
    }
}
