package com.appbrain.util;

/** The ad SDK's util-package name for {@link com.appbrain.common.PreferenceManager} (one class serves both). */
public class PreferenceManager extends com.appbrain.common.PreferenceManager {
}
