package com.appbrain.common;

import android.content.SharedPreferences;

/**
 * Stand-in for the ad SDK's value kept in preferences and refreshed at most once per period:
 * getValue() reads it (cached), update() fetches a new one when the period has passed, stores it
 * and stamps the time under prefKey.
 */
public abstract class PrefCachedValue {
    private final String prefKey;
    private final long periodMs;
    private Object value;

    protected PrefCachedValue(String prefKey, long periodMs) {
        this.prefKey = prefKey;
        this.periodMs = periodMs;
    }

    protected abstract Object readValue(PreferenceStore prefs);

    protected abstract void writeValue(SharedPreferences.Editor editor, Object value);

    protected abstract void fetchValue(ResultCallback callback);

    public synchronized Object getValue() {
        if (value == null) value = readValue(PreferenceManager.getInstance().getPreferences());
        return value;
    }

    public void update() {
        long last = PreferenceManager.getInstance().getPreferences().getLong(prefKey, 0);
        final long now = System.currentTimeMillis();
        if (last > 0 && last <= now && now - last < periodMs) return;
        fetchValue(result -> {
            synchronized (PrefCachedValue.this) {
                value = result;
            }
            SharedPreferences.Editor editor = PreferenceManager.getInstance().getPreferences().edit();
            writeValue(editor, result);
            editor.putLong(prefKey, now).apply();
        });
    }
}
