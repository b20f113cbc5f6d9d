package com.appbrain.common;

import java.nio.charset.StandardCharsets;

/** Stand-in for the ad SDK's stable 64-bit hash of a name (FNV-1a). */
public class PackageNameHasher {
    protected PackageNameHasher() {
    }

    public static long hash(String value) {
        long hash = 0xcbf29ce484222325L;
        for (byte b : value.getBytes(StandardCharsets.UTF_8)) {
            hash ^= b & 0xff;
            hash *= 0x100000001b3L;
        }
        return hash;
    }
}
