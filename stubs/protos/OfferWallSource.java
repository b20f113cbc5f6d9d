package protos;

/** Stand-in for the ad SDK's offer wall sources. */
public enum OfferWallSource {
    USER_COMEBACK_INTERSTITIAL_EVENT, ACTIVITY_STARTED_INTERSTITIAL_EVENT
}
