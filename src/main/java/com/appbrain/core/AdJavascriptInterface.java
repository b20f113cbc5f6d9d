/*
 * Exposes one method to an ad page's JavaScript; the @JavascriptInterface annotation is what makes
 * setImpressionParams callable from the page.
 */
package com.appbrain.core;

import android.webkit.JavascriptInterface;

/** The bridge an ad page calls from its WebView. */
public class AdJavascriptInterface {
    /** The page hands over the parameters of its impression, which is reported. */
    @JavascriptInterface
    public void setImpressionParams(String params) {
        ImpressionTracker.track(params);
    }
}
