package proto;

/** Stand-in for the ad SDK's ad request message. */
public final class AdRequest {
    private final AdFormat format;
    private final Integer slot;
    private final String placement;

    private AdRequest(Builder builder) {
        format = builder.format;
        slot = builder.slot;
        placement = builder.placement;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public AdFormat getFormat() { return format; }

    public Integer getSlot() { return slot; }

    public String getPlacement() { return placement; }

    public static final class Builder {
        private AdFormat format;
        private Integer slot;
        private String placement;

        public Builder setFormat(AdFormat value) { format = value; return this; }

        public Builder setSlot(int value) { slot = value; return this; }

        public Builder setPlacement(String value) { placement = value; return this; }

        public Object build() { return new AdRequest(this); }
    }
}
