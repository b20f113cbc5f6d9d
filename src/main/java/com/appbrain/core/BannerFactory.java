/*
 * Abstract source of banner views for a given width and height. Each result pairs the view with
 * its impression data string; pause and resume do nothing unless a subclass overrides them.
 */
package com.appbrain.core;

import android.view.View;

/** Makes banner views of a size; null when none fits. */
public abstract class BannerFactory {
    public abstract BannerView createView(int width, int height);

    /** A banner view with its impression data. */
    public static class BannerView {
        public final View view;
        public final String impressionData;

        public BannerView(View view, String impressionData) {
            this.view = view;
            this.impressionData = impressionData;
        }

        public void pause() {
        }

        public void resume() {
        }
    }
}
