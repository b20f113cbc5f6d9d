/*
 * Reads and edits pass straight to the wrapped SharedPreferences.
 */
package com.appbrain.common;

import android.content.SharedPreferences;

/** Stand-in for the ad SDK's view of its own preferences. */
public class PreferenceStore {
    private final SharedPreferences prefs;

    PreferenceStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public long getLong(String key, long def) { return prefs.getLong(key, def); }

    public int getInt(String key, int def) { return prefs.getInt(key, def); }

    public String getString(String key, String def) { return prefs.getString(key, def); }

    public SharedPreferences.Editor edit() { return prefs.edit(); }
}
