/*
 * Holds one banner's fixed size and look plus a loaded flag, and serves as the AdSettings a local
 * banner view reads. It has no ad info or ad id of its own.
 */
package com.appbrain.core;

import banner.AdSize;

/**
 * The settings of one banner: its size, whether it fills its parent, its look (design 0 to 2,
 * colours 0 to 3, style 0 to 3, text size 0 to 2) and whether an ad was loaded.
 */
public class BannerSettings implements AdSettings {
    private final AdSize.Size adSize;
    private final boolean fillParent;
    private final int designIndex, colorIndex, styleIndex, textSizeIndex;
    /**
     * volatile, so a write on one thread is seen by reads on others.
     */
    private volatile boolean adLoaded;

    public BannerSettings(AdSize.Size adSize, boolean fillParent, int designIndex, int colorIndex, int styleIndex, int textSizeIndex) {
        this.adSize = adSize;
        this.fillParent = fillParent;
        // The indexes are stored as given, with no range check.
        this.designIndex = designIndex;
        this.colorIndex = colorIndex;
        this.styleIndex = styleIndex;
        this.textSizeIndex = textSizeIndex;
    }

    public boolean isFillParent() { return fillParent; }

    /** Mediated banners come from another network; these never do. */
    public boolean isMediated() { return false; }

    public AdSize.Size getAdSize() { return adSize; }

    /**
     * The minimum size is the configured size itself; there is no smaller fallback.
     */
    public AdSize.Size getMinSize() { return adSize; }

    public void setAdLoaded(boolean loaded) { adLoaded = loaded; }

    public boolean isAdLoaded() { return adLoaded; }

    @Override public int getDesignIndex() { return designIndex; }

    /**
     * Both ad info and ad id return null, so a caller reading these settings must handle null.
     */
    @Override public bannerproto.AdInfo getAdInfo() { return null; }

    @Override public int getColorIndex() { return colorIndex; }

    @Override public int getStyleIndex() { return styleIndex; }

    @Override public int getTextSizeIndex() { return textSizeIndex; }

    @Override public Object getAdId() { return null; }

    /** The click itself opens the ad (AdMessages.open); the settings keep nothing of it. */
    @Override public void notifyClicked() { }
}
