package com.appbrain.util;

/** Stand-in for the ad server's banner switch (setting "bnr": -1 turns banners off). */
public final class ConfigValue {
    private static final ConfigValue INSTANCE = new ConfigValue();

    public static ConfigValue getInstance() {
        return INSTANCE;
    }

    public Object getValue() {
        return AppContext.getInstance().getSettings().getInt("bnr", 0);
    }
}
