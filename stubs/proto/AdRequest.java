package proto;

/** Stand-in for the ad SDK's ad request message; the ad server stand-in serves what it was given. */
public final class AdRequest {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder setFormat(AdFormat value) { return this; }

        public Builder setSlot(int value) { return this; }

        public Builder setPlacement(String value) { return this; }

        public AdRequest build() { return new AdRequest(); }
    }
}
