/*
 * Static helpers around the SDK's ad activity. They decide whether an activity is
 * AppBrainActivity, read the prefetch and sampling settings, encode ad ids, and turn an
 * OpenRequest into the intent that opens an ad. A caller fills in the request's flags and banner
 * origin before open() copies them into extras.
 */
package com.appbrain.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.appbrain.AppBrainActivity;
import com.appbrain.util.AppContext;

/** The SDK's ad-activity helpers: which activities are its own, and opening an ad. */
final class AdMessages {

    /** What a click on an ad opens. */
    static final class OpenRequest {
        final AdQuery query;
        final sdkproto.AdType adType;
        /**
         * Passed through as the "flags" extra; it stays zero unless the caller sets it.
         */
        int flags;
        boolean fromBanner;

        OpenRequest(AdQuery query, sdkproto.AdType adType) {
            this.query = query;
            this.adType = adType;
        }
    }

    /** Whether the server sent host names to resolve ahead. */
    static boolean shouldPrefetch() {
        return AppContext.getInstance().getSettings().contains("pdn");
    }

    static boolean isAdActivity(Activity activity) {
        return activity instanceof AppBrainActivity;
    }

    /** No interstitial is offered over the SDK's own ad activity. */
    static boolean isSuppressed(Activity activity) {
        return isAdActivity(activity);
    }

    static Context getStaticContext(Context context) {
        return context.getApplicationContext();
    }

    static double getDefaultSampling() {
        // The sampling rate is 1 when the server sent no "isample" value or sent one that is not a
        // number.
        return RemoteConfig.Holder.INSTANCE.getDouble("isample", 1);
    }

    /** Whether a class of that name is in the app. */
    static boolean isPresent(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    static String encodeAdId(Object adId) {
        // A null id becomes the empty string. Any other id is encoded by its string form in the
        // URL-safe alphabet with no wrapping, so no '+', '/' or newline appears.
        return adId == null ? "" : Base64.encodeToString(String.valueOf(adId).getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /** Opens the SDK's ad activity for the request. */
    static void open(Context context, OpenRequest request) {
        Intent intent = new Intent(context, AppBrainActivity.class)
                .putExtra("type", request.adType.name())
                .putExtra("flags", request.flags)
                .putExtra("from_banner", request.fromBanner);
        // The ad id extra is added only when a banner query exists and carries an id.
        if (request.query != null && request.query.query.getAdId() != null)
            intent.putExtra("ad_id", String.valueOf(request.query.query.getAdId()));
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
