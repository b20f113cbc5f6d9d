package com.appbrain.util;

/** The ad SDK's util-package name for {@link com.appbrain.common.AppContext} (one class serves both). */
public class AppContext extends com.appbrain.common.AppContext {
}
