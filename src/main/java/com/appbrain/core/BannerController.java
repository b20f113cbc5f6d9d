/*
 * Runs a banner's lifecycle for a host view. load() decides, directly or after a background
 * sampling check, whether to show a banner, then either builds one locally or loads one
 * asynchronously through AdLoader. setAd builds a view at the last measured size, installs it in
 * the host and finishes the load. onMeasure fixes the size of banners that don't fill the parent,
 * then re-lays out on a size change and tries to log the impression, directly in edit mode and
 * otherwise through host.schedule. The flags started, loadRequested and impressionLogged keep the
 * sampling and fetching to the first load and the impression to one log.
 */
package com.appbrain.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import banner.AdSize;

import com.appbrain.util.AppStats;
import com.appbrain.util.AsyncTaskBase;
import com.appbrain.util.ConfigValue;
import com.appbrain.util.DeviceUtils;
import com.appbrain.util.Dimens;
import com.appbrain.util.ErrorLogger;
import com.appbrain.util.ResultCallback;

/**
 * This class handles all the logic of loading a banner ad, and displaying it.
 */
public final class BannerController implements BannerLifecycle {
    /**
     * The settings the banner was created with.
     */
    final BannerSettings adConfig;
    /**
     * Set once the impression is sent and never cleared here, so each controller logs at most one
     * impression.
     */
    private boolean impressionLogged;
    /**
     * True after the first load(); later loads skip sampling and fetching.
     */
    private boolean started;
    /**
     * Blocks nested load() calls until finishLoad clears it.
     */
    private boolean loadRequested;
    /**
     * Null when nothing is to be shown; updateLayout then clears the host's banner view.
     */
    private BannerFactory adResponse;
    private BannerFactory.BannerView adView;
    private final BannerHost host;
    /**
     * Both stay 0 until updateSize first runs, so a view built before the first measure is created
     * at 0 by 0.
     */
    private int width;
    private int height;

    private final Runnable layoutRunnable = new Runnable() {
        @Override
        public final void run() {
            updateSize();
            trackImpression();
        }
    };
    private final ResultCallback adCallback = new ResultCallback() {
        @Override
        public final void onResult(Object result) {
            BannerFactory ad = (BannerFactory) result;
            // For a fill parent banner a null result stays null, so setAd removes any shown view.
            if (ad == null && !adConfig.isFillParent()) {
                // Nothing was loaded, so create the banner locally.
                ad = BannerViewFactory.create(host.getContext(), adConfig);
            }
            setAd(ad);
        }
    };

    @SuppressWarnings("WeakerAccess")
    public BannerController(BannerHost host, BannerSettings settings) {
        this.host = host;
        this.adConfig = settings;
        if (host.isEditMode()) {
            Dimens.init(host.getContext());
        }
    }

    @Override
    public final void onVisible() {
        if (started) {
            trackImpression();
        } else if (host.isBannerShown() || host.isEditMode()) {
            load();
        }
    }

    @Override
    public final void onPause() {
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public final void onResume() {
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Rebuilds the view at the current size before finishLoad, so the loaded state and impression
     * check see the new ad.
     */
    private void setAd(BannerFactory ad) {
        adResponse = ad;

        updateLayout();
        finishLoad();
    }

    @Override
    public final void load() {
        if (loadRequested) {
            return;
        }
        loadRequested = true;
        // A repeated load after the first only re-checks the impression and re-reports the loaded
        // state of the existing ad.
        if (started) {
            finishLoad();
            return;
        }
        started = true;
        final ResultCallback samplingCallback = new ResultCallback() {
            @Override
            public final void onResult(Object result) {
                if (!(Boolean) result) {
                    // Sampled out, or not enabled.
                    setAd(null);
                    return;
                }

                // Outside edit mode, fill parent banners are always loaded asynchronously, other
                // banners only for a sampled fraction.
                boolean doLoadAsync = !host.isEditMode()
                        && (adConfig.isFillParent()
                        || Math.random() < RemoteConfig.Holder.INSTANCE.getDouble("nbp", 0.05));
                Context context = host.getContext();
                // Only an asynchronously loaded fill parent banner keeps the host context.
                if (!doLoadAsync || !adConfig.isFillParent()) {
                    // All other cases pass the context through AdMessages.getStaticContext first.
                    context = AdMessages.getStaticContext(context);
                }

                if (doLoadAsync) {
                    AdLoader.load(context, adConfig, adCallback);
                } else {
                    setAd(BannerViewFactory.create(context, adConfig));
                }
            }
        };

        // Outside edit mode, banners that don't fill the parent are sampled before loading.
        if (!host.isEditMode()
                && !adConfig.isFillParent()
                && !SdkSettings.getInstance().isSamplingDisabled()
        ) {
            // A config value of -1 skips the background task and treats the banner as sampled out.
            if (((Integer) ConfigValue.getInstance().getValue()) == -1) {
                samplingCallback.onResult(false);
            } else {
                new SampleCheckTask(samplingCallback).start(new Void[0]);
            }

        } else {
            // No sampling.
            samplingCallback.onResult(true);
        }
    }

    /**
     * Lays the banner out again if the size given by the host changed.
     */
    private void updateSize() {
        int w = host.getBannerWidth();
        int h = host.getBannerHeight();
        // An unchanged size returns early, so repeated measure passes don't recreate the view.
        if (width == w && height == h) {
            return;
        }
        width = w;
        height = h;
        updateLayout();
    }

    private void updateLayout() {
        // Each call creates a new view and replaces adView, so later pause and resume calls reach
        // only the newest view.
        adView = adResponse == null ? null : adResponse.createView(width, height);
        if (adView == null) {
            host.setBannerView(null, null);
            return;
        }

        if (adConfig.isFillParent()) {
            // The banner fills the parent.
            host.setBannerView(adView.view, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            host.setBannerView(adView.view, new FrameLayout.LayoutParams(width, height));
        }
    }

    private void finishLoad() {
        trackImpression();
        // Reports whether a banner factory exists, not whether its view was created.
        adConfig.setAdLoaded(adResponse != null);
        loadRequested = false;
    }

    /**
     * Tracks the impression, if it hasn't been tracked before, and if the ad is visible to the
     * user.
     */
    private void trackImpression() {
        // All conditions must hold; an impression missed here is retried on the next visibility
        // change or scheduled layout.
        if (!impressionLogged
                && adResponse != null
                && adView != null
                && host.isBannerShown()
                && !host.isEditMode()
                ) {
            impressionLogged = true;
            ImpressionTracker.track(adView.impressionData);
        }
    }

    @Override
    public final void onMeasure(int widthSpec, int heightSpec) {
        // Fill parent banners pass the specs to the host unchanged.
        if (!adConfig.isFillParent()) {
            Context context = host.getContext();
            AdSize.Size size = adConfig.getAdSize();
            int fixedWidth;
            switch (resolveSize(context, size)) {
                // RESPONSIVE is resolved before this switch; any other unknown value is logged and
                // falls through to the 320dp width.
                default:
                    ErrorLogger.check(false, "Non resolved banner size: " + size);
                    // Falls back to the standard size.
                case STANDARD:
                    fixedWidth = Dimens.dpToPx(320.0F);
                    break;
                case LARGE:
                    fixedWidth = Dimens.dpToPx(480.0F);
                    break;
                case MATCH_PARENT:
                    // Ten times the large width acts as a cap the parent limit nearly always
                    // undercuts: an AT_MOST limit of 1080px at density 3 gives min(1080, 14400) =
                    // 1080.
                    fixedWidth = Dimens.dpToPx(480.0F) * 10;
                    break;
            }

            int measuredWidth = resolveMeasureSpec(widthSpec, fixedWidth);

            AdSize.Size minSize = adConfig.getMinSize();
            int fixedHeight;
            switch (resolveSize(host.getContext(), minSize)) {
                default:
                    ErrorLogger.check(false, "Non resolved banner size: " + minSize);
                    // Falls back to the standard size.
                case STANDARD:
                    fixedHeight = Dimens.dpToPx(50.0F);
                    break;
                case LARGE:
                    fixedHeight = Dimens.dpToPx(90.0F);
                    break;
                case MATCH_PARENT:
                    fixedHeight = Dimens.dpToPx(90.0F) * 10;
                    break;
            }
            int measuredHeight = resolveMeasureSpec(heightSpec, fixedHeight);
            // Both sizes are made EXACTLY so the host measures the banner at the resolved size.
            widthSpec = View.MeasureSpec.makeMeasureSpec(measuredWidth,
                    View.MeasureSpec.EXACTLY);
            heightSpec = View.MeasureSpec.makeMeasureSpec(measuredHeight,
                    View.MeasureSpec.EXACTLY);
        }
        host.measureBanner(widthSpec, heightSpec);
        // Edit mode applies the size at once; otherwise the size update and impression check run
        // later through the host's scheduler.
        if (host.isEditMode()) {
            updateSize();
        } else {
            host.schedule(layoutRunnable);
        }
    }

    /**
     * Picks the size from the spec mode: EXACTLY 200 gives 200, AT_MOST 200 with fixed 320 gives
     * 200, UNSPECIFIED gives 320.
     */
    private static int resolveMeasureSpec(int measureSpec, int fixed) {
        int result;
        int specSize = View.MeasureSpec.getSize(measureSpec);
        switch (View.MeasureSpec.getMode(measureSpec)) {
            case View.MeasureSpec.EXACTLY:
                result = specSize;
                break;
            case View.MeasureSpec.AT_MOST:
                result = Math.min(specSize, fixed);
                break;
            case View.MeasureSpec.UNSPECIFIED:
            default:
                result = fixed;
        }

        return result;
    }

    /**
     * RESPONSIVE becomes LARGE on large screens and STANDARD otherwise; other sizes are returned
     * unchanged.
     */
    private static AdSize.Size resolveSize(Context context, AdSize.Size size) {
        if (size == AdSize.Size.RESPONSIVE) {
            if (DeviceUtils.isLargeScreen(context)) {
                return AdSize.Size.LARGE;
            }
            return AdSize.Size.STANDARD;
        }
        return size;
    }

    /**
     * Decides in the background whether the banner is shown.
     */
    private final class SampleCheckTask extends AsyncTaskBase {
        private final ResultCallback callback;

        SampleCheckTask(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        protected final Object doInBackground() {
            return AppStats.getInstance().getCount();
        }

        @Override
        protected final void onPostExecute(Object result) {
            Integer banProbability = (Integer) result;
            // The background count must reach 5000 before the banner can pass; at or above it, the
            // banner passes with probability sampleRate().
            boolean allowBanner = banProbability >= 5000;
            if (allowBanner && Math.random() < sampleRate()) {
                callback.onResult(true);
            } else {
                // Do not load it.
                callback.onResult(false);
            }
        }

        private double sampleRate() {
            // Reads "bmedsample" for mediated banners and "bsample" otherwise, defaulting to 1,
            // and clamps the value to between 0 and 1, so 1.7 becomes 1 and -0.2 becomes 0.
            return Math.max(0, Math.min(1, RemoteConfig.Holder.INSTANCE.getDouble(adConfig.isMediated()
                    ? "bmedsample" : "bsample", 1)));
        }
    }
}
