/*
 * Implemented by BannerSettings; the int getters are table indexes, and notifyClicked reports a
 * click back.
 */
package com.appbrain.core;

/** What a banner view is built from: its design, colours, style, text size and ad. */
public interface AdSettings {
    int getDesignIndex();

    bannerproto.AdInfo getAdInfo();

    int getColorIndex();

    int getStyleIndex();

    int getTextSizeIndex();

    Object getAdId();

    void notifyClicked();
}
