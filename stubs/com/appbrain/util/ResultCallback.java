package com.appbrain.util;

/** The ad SDK's result callback under its util-package name. */
public interface ResultCallback extends com.appbrain.common.ResultCallback {
}
