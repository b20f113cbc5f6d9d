package com.appbrain.core;

import android.webkit.JavascriptInterface;

/** The bridge an ad page calls from its WebView. */
public class AdJavascriptInterface {
    private volatile String impressionParams;

    /** The page hands over the parameters of its impression. */
    @JavascriptInterface
    public void setImpressionParams(String params) {
        impressionParams = params;
    }
}
