package com.appbrain.util;

/** The ad SDK's util-package name for {@link com.appbrain.common.InstallStore} (one class serves both). */
public class InstallStore extends com.appbrain.common.InstallStore {
}
