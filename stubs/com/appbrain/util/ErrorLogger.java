package com.appbrain.util;

/** The ad SDK's util-package name for {@link com.appbrain.common.ErrorLogger} (one class serves both). */
public class ErrorLogger extends com.appbrain.common.ErrorLogger {
}
