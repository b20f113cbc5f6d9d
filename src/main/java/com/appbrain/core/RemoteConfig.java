/*
 * Snapshots the settings preferences into a map, lazily on the first read if refresh() never ran.
 * Any stored value is converted to a number through its string form.
 */
package com.appbrain.core;

import java.util.Map;

import com.appbrain.util.AppContext;

/**
 * The settings the ad server sent (numbers kept as any preference type), read from a snapshot of
 * the settings preferences that refresh() takes again.
 */
public final class RemoteConfig {
    public static final class Holder {
        public static final RemoteConfig INSTANCE = new RemoteConfig();
    }

    private volatile Map<String, ?> values;

    private RemoteConfig() {
    }

    public static void refresh() {
        Holder.INSTANCE.values = AppContext.getInstance().getSettings().getAll();
    }

    private Object value(String key) {
        if (values == null) refresh();
        return values.get(key);
    }

    public static int getInt(String key, int def) {
        // The int is truncated toward zero; e.g. a stored 2.9 gives 2.
        return (int) Holder.INSTANCE.getDouble(key, def);
    }

    public double getDouble(String key, double def) {
        Object value = value(key);
        if (value == null) return def;
        try {
            // Going through String.valueOf accepts stored ints, longs, floats and numeric strings
            // alike; e.g. "0.5" gives 0.5, while "abc" gives def.
            return Double.parseDouble(String.valueOf(value));
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
