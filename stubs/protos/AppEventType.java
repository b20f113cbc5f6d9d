package protos;

/** Stand-in for the ad SDK's app event types. */
public enum AppEventType {
    CLICK, CANCELED_CLICK, INSTALL, UNINSTALL, FINAL_CHECK, VALID_URL, INVALID_URL
}
