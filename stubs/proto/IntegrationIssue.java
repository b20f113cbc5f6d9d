package proto;

/** Stand-in for the integration problems the ad SDK reports. */
public enum IntegrationIssue {
    REFERRER_DEP_NOT_PRESENT
}
