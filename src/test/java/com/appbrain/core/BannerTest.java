/*
 * Places a BannerController in a test host view on a Robolectric activity and follows the whole
 * banner flow. The banner is measured to the standard size, loaded, shown with the local design
 * text and counted as an impression. A click then opens AppBrainActivity. Finally, a remote sample
 * rate of 0 keeps a second banner from appearing. BannerHostView forwards the view calls the
 * controller needs and lets it replace the host's single child.
 */
package com.appbrain.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.appbrain.AppBrainActivity;
import com.appbrain.util.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import banner.AdSize;

import static android.os.Looper.getMainLooper;
import static com.bririlix.dateconvert.common.RemoteTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A banner on a screen: measured, loaded, shown with the local design, counted and clicked. */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    /** The smallest banner view: a frame that hands its lifecycle to a BannerController. */
    static class BannerHostView extends FrameLayout implements BannerHost {
        /**
         * It is created in the constructor with this view as host, so it exists before any measure
         * or attach call reaches it.
         */
        final BannerController controller;

        BannerHostView(Context context, BannerSettings settings) {
            super(context);
            controller = new BannerController(this, settings);
        }

        @Override public boolean isEditMode() { return isInEditMode(); }

        @Override public boolean isBannerShown() { return isShown(); }

        @Override public int getBannerWidth() { return getWidth(); }

        @Override public int getBannerHeight() { return getHeight(); }

        /**
         * The previous banner view is removed first, so the host holds at most one child; a null
         * view just empties it.
         */
        @Override public void setBannerView(View view, FrameLayout.LayoutParams params) {
            removeAllViews();
            if (view != null) addView(view, params);
        }

        /**
         * This gives the controller FrameLayout's own measuring, which the overridden onMeasure
         * below hands to the controller instead of running.
         */
        @Override public void measureBanner(int widthSpec, int heightSpec) { super.onMeasure(widthSpec, heightSpec); }

        @Override public void schedule(Runnable task) { post(task); }

        @Override protected void onMeasure(int widthSpec, int heightSpec) { controller.onMeasure(widthSpec, heightSpec); }

        @Override protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            // Attaching to a window is when the controller is told the banner is visible.
            controller.onVisible();
        }
    }

    static TextView findText(View view) {
        // This is a depth-first search for the first TextView that is not a Button, since Button
        // is itself a TextView; it returns null when there is none.
        if (view instanceof TextView && !(view instanceof android.widget.Button)) return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void bannerShowsTheLocalDesignAndOpensOnClick() throws Exception {
        AppContext.set(RuntimeEnvironment.getApplication());
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        BannerSettings settings = new BannerSettings(AdSize.Size.STANDARD, false, 0, 0, 1, 2);
        BannerHostView host = new BannerHostView(screen.get(), settings);
        screen.get().setContentView(host, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Loading completes through posted work, so the test keeps idling the looper until the
        // banner view is added and the host has a height.
        waitFor(() -> {
            shadowOf(getMainLooper()).idle();
            return host.getChildCount() == 1 && host.getHeight() > 0;
        });
        // With AdSize.Size.STANDARD the host comes out 320 wide and 50 high.
        assertEquals(320, host.getWidth());
        assertEquals(50, host.getHeight());
        // The shown text is localized string 1 in English.
        assertEquals(LocalizedStrings.get(1, "en"), findText(host).getText().toString());
        assertTrue(settings.isAdLoaded());
        // The impression line must start with flags=2176, from 0*16 + 0 + 1*128 + 2*1024. The
        // factors 0, 0, 1 and 2 are the last four BannerSettings arguments.
        assertTrue(ImpressionTracker.tracked().get(0).startsWith("flags=" + (0 * 16 + 0 + 1 * 128 + 2 * 1024)));

        // Pausing and resuming before the click shows that the banner still opens after a
        // lifecycle round trip.
        host.controller.onPause();
        host.controller.onResume();
        host.getChildAt(0).performClick();
        Intent opened = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(AppBrainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("from_banner", false));

        // A remote sample rate of 0 keeps the next banner away.
        AppContext.getInstance().getSettings().edit().putFloat("bsample", 0).commit();
        // The new sample rate is written and refreshed before the second banner is created, so
        // that banner already sees it.
        RemoteConfig.refresh();
        BannerHostView sampledOut = new BannerHostView(screen.get(), new BannerSettings(AdSize.Size.STANDARD, false, 0, 0, 1, 2));
        screen.get().setContentView(sampledOut);
        waitFor(() -> sampledOut.getHeight() > 0);
        // The extra second and idle give a load time to finish, so an empty host means no banner
        // was added, not that one came late.
        Thread.sleep(1000);
        shadowOf(getMainLooper()).idle();
        assertEquals(0, sampledOut.getChildCount());
    }
}
