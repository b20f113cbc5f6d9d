/*
 * The fields are volatile, so a write from one thread is visible to the next reader.
 */
package com.appbrain.core;

/** What DnsPrefetchTask remembers between runs: the last host list and when it was resolved. */
class DnsPrefetcher {
    volatile String lastAddresses;
    volatile long lastResolveTime;
}
