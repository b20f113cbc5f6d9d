/*
 * A thin wrapper that reads one string from AppContext's prefs and passes def through as the
 * fallback.
 */
package com.appbrain.core;

import com.appbrain.util.AppContext;

/** The SDK's own preferences, for a plain string read. */
final class PrefStore {
    static String getString(String key, String def) {
        return AppContext.getInstance().getPrefs().getString(key, def);
    }
}
