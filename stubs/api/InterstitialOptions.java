/*
 * Only the ad id can be read back; the screen type has no getter.
 */
package api;

/** Stand-in for the ad SDK's interstitial options. */
public class InterstitialOptions {
    public enum ScreenType { FULLSCREEN, DIALOG }

    private String adId;
    private ScreenType screenType;

    public InterstitialOptions setAdId(String adId) { this.adId = adId; return this; }

    public InterstitialOptions setScreenType(ScreenType screenType) { this.screenType = screenType; return this; }

    public String getAdId() { return adId; }
}
