/*
 * Narrows createView to return ViewResult and classifies a size. For example, if 32dp converts to
 * 64px, then 100x50 is INVALID, 200x300 is VERTICAL, and a square 100x100 is HORIZONTAL.
 */
package com.appbrain.core;

import com.appbrain.util.Dimens;

/** A banner factory of local views, sorted by the shape of the room they get. */
public abstract class ViewFactory extends BannerFactory {
    public enum ViewType { VERTICAL, INVALID, HORIZONTAL }

    @Override
    public abstract ViewResult createView(int width, int height);

    /** Under 32dp either way nothing fits; taller than wide is vertical. */
    static ViewType getViewType(int width, int height) {
        int min = Dimens.dpToPx(32);
        if (width < min || height < min) return ViewType.INVALID;
        return height > width ? ViewType.VERTICAL : ViewType.HORIZONTAL;
    }
}
