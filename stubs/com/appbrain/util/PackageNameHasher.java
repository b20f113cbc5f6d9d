package com.appbrain.util;

/** The ad SDK's util-package name for {@link com.appbrain.common.PackageNameHasher} (one class serves both). */
public class PackageNameHasher extends com.appbrain.common.PackageNameHasher {
}
