/*
 * Holds constant names used as environment checks; decode is the identity, so any of these
 * constants passes through it unchanged.
 */
package com.appbrain.core;

/**
 * The names of the environment checks of InstalledPackagesFeed. They are plain here, so
 * decode() hands them back unchanged.
 */
final class EncodedStrings {
    static final String PREFS_NAME = "appbrain_env";
    static final String FIRST_CHECK = "com.appbrain.AppBrainActivity";
    static final String SECOND_CHECK = "com.appbrain.AppBrainJobService";

    static String decode(String value) {
        return value;
    }
}
