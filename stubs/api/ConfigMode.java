package api;

/** Stand-in for the ad SDK's three-way setting: from the dashboard, off or on. */
public enum ConfigMode {
    FROM_DASHBOARD, OFF, ON
}
