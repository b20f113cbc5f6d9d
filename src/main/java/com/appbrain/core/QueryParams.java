/*
 * Uri.getQueryParameter throws UnsupportedOperationException for a non-hierarchical URI such as
 * "mailto:x", and that case is mapped to null.
 */
package com.appbrain.core;

import android.net.Uri;

/** Query-parameter lookup in a link; null when the link or the parameter is missing. */
final class QueryParams {
    static String getParameter(String url, String name) {
        if (url == null) return null;
        try {
            return Uri.parse(url).getQueryParameter(name);
        } catch (UnsupportedOperationException e) {
            return null;
        }
    }
}
