/*
 * A static set built once at class initialisation by hashing six app store package names with
 * PackageNameHasher.
 */
package com.appbrain.core;

import com.appbrain.common.PackageNameHasher;

import java.util.HashSet;
import java.util.Set;

/** Hashes (int-cast) of the app stores whose presence InstalledPackagesFeed counts. */
final class KnownPackageHashes {
    static final Set<Integer> HASHES = new HashSet<Integer>();

    static {
        for (String store : new String[]{"com.android.vending", "com.farsitel.bazaar", "ir.mservices.market",
                "com.sec.android.app.samsungapps", "com.huawei.appmarket", "com.amazon.venezia"}) {
            // The int cast is part of the key, so a lookup must apply the same cast to its own
            // hash to find a match.
            HASHES.add((int) PackageNameHasher.hash(store));
        }
    }
}
