/*
 * Singleton start-up helper. Its inner runnable builds a com.appbrain.core.DnsPrefetchTask over
 * this one instance, so the prefetch state inherited from DnsPrefetcher is kept across runs.
 */
package com.appbrain.core;

/** The SDK's start-up helper; its DNS prefetch runs DnsPrefetchTask for it. */
final class Bootstrapper extends DnsPrefetcher {
    private static final Bootstrapper INSTANCE = new Bootstrapper();

    static Bootstrapper getInstance() {
        return INSTANCE;
    }

    final class DnsPrefetchTask implements Runnable {
        @Override
        public void run() {
            new com.appbrain.core.DnsPrefetchTask(Bootstrapper.this).run();
        }
    }
}
