package com.appbrain.util;

/** The ad SDK's logger under its other name (see com.appbrain.common.ErrorLogger). */
public class Logger extends com.appbrain.common.ErrorLogger {
}
