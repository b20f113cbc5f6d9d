package com.appbrain.util;

/** Stand-in for the ad SDK's provider that computes its value once. */
public class CachedValueProvider implements ValueProvider {
    private final ValueProvider source;
    private Object value;
    private boolean done;

    public CachedValueProvider(ValueProvider source) {
        this.source = source;
    }

    @Override
    public synchronized Object get() {
        if (!done) {
            value = source.get();
            done = true;
        }
        return value;
    }
}
