/*
 * Lifecycle and measure calls that a banner view forwards unchanged to its controller.
 */
package com.appbrain.core;

/** The calls a banner view passes on to its controller. */
public interface BannerLifecycle {
    void onVisible();

    void onPause();

    void onResume();

    void load();

    void onMeasure(int widthSpec, int heightSpec);
}
