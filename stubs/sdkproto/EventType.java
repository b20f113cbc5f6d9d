package sdkproto;

/** Stand-in for the kinds of diagnostic events the ad SDK reports. */
public enum EventType {
    PACKAGE_MANAGER_FAILURE, PRECONDITION, INTEGRATION_ISSUE
}
