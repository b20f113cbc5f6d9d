package com.appbrain.util;

/** The ad SDK's util-package name for {@link com.appbrain.common.BackgroundExecutor} (one class serves both). */
public class BackgroundExecutor extends com.appbrain.common.BackgroundExecutor {
}
