package proto;

/** Stand-in for the ad SDK's ad formats. */
public enum AdFormat {
    BANNER, INTERSTITIAL
}
