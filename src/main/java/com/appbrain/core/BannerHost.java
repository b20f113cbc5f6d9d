/*
 * Abstracts the view a BannerController drives: the controller reads its state and size, hands it
 * a view to show, sets its measured size and defers work until after layout.
 */
package com.appbrain.core;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/** The view a BannerController fills: its state, size and the banner it shows. */
public interface BannerHost {
    Context getContext();

    boolean isEditMode();

    boolean isBannerShown();

    int getBannerWidth();

    int getBannerHeight();

    /** Shows the view (null: none) with its layout. */
    void setBannerView(View view, FrameLayout.LayoutParams params);

    /** Sets the host's measured size from the given specs. */
    void measureBanner(int widthSpec, int heightSpec);

    /** Runs the task after the current layout pass. */
    void schedule(Runnable task);
}
