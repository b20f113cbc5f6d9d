package bannerproto;

/** Stand-in for the banner ad information the ad server sends. */
public final class AdInfo {
    private final String key;

    public AdInfo(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
