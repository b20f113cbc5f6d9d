/*
 * The concrete BannerView that ViewFactory returns; it adds nothing to its parent.
 */
package com.appbrain.core;

import android.view.View;

/** A local banner view with its impression data. */
public class ViewResult extends BannerFactory.BannerView {
    public ViewResult(View view, String impressionData) {
        super(view, impressionData);
    }
}
