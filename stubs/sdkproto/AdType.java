package sdkproto;

/** Stand-in for the ad SDK's ad types. */
public enum AdType {
    BANNER, INTERSTITIAL
}
