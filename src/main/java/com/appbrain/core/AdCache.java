package com.appbrain.core;

import android.os.SystemClock;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.appbrain.util.AsyncTaskBase;
import com.appbrain.util.InstallStore;
import com.appbrain.util.ResultCallback;
import com.appbrain.util.Weights;

import proto.AdFormat;
import proto.AdRequest;
import proto.AdResponse;

/**
 * Caches ad responses per format, slot and placement.
 */
public class AdCache {
    /**
     * Created lazily by getInstance.
     */
    private static AdCache instance;
    private final Map<CacheKey, CacheEntry> entries = new HashMap<CacheKey, CacheEntry>();
    /**
     * A key is present only while a fetch for it runs. Its list holds the callbacks to call when
     * the fetch ends and may be empty.
     */
    private final Map<CacheKey, List<ResultCallback>> pendingCallbacks
            = new HashMap<CacheKey, List<ResultCallback>>();

    /**
     * The package of the ad that was picked last.
     */
    private String lastPickedId;

    private static AdResponse fetchAd(CacheKey key) {
        AdRequest.Builder builder = AdRequest.newBuilder();
        if (key.format != null) {
            builder.setFormat(key.format);
        }
        if (key.slot != null) {
            builder.setSlot(key.slot);
        }
        if (!TextUtils.isEmpty(key.placement)) {
            builder.setPlacement(key.placement);
        }
        try {
            // Any exception from the fetch becomes a null response, which is cached for the short
            // time.
            return ProtoClient.getInstance().fetchAds(builder.build());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Requests an ad for the given format, slot and placement. A cached result is used until it
     * expires, otherwise the ad is fetched. Requests for the same key share a single fetch.
     *
     * @param format   The format of the ad.
     * @param slot     The slot of the ad.
     * @param placement The placement the ad will be used for.
     * @param callback Called with null if there was no ad, or with the result. May be null.
     */
    public final void requestAd(AdFormat format, Integer slot, String placement, ResultCallback callback) {
        final CacheKey key = new CacheKey(format, slot, placement);
        CacheEntry entry = entries.get(key);
        // Expiry uses elapsedRealtime, so changes to the wall clock don't affect it.
        if (entry != null && entry.expiryTime > SystemClock.elapsedRealtime()) {
            // The item is in our cache and not expired.
            if (callback != null) {
                callback.onResult(entry.ad);
            }
            return;
        }

        // Only the first request for a key starts a fetch; later requests join its callback list.
        boolean needCallbacks = !pendingCallbacks.containsKey(key);
        List<ResultCallback> callbackList = pendingCallbacks.get(key);
        if (callbackList == null) {
            callbackList = new ArrayList<ResultCallback>();
            pendingCallbacks.put(key, callbackList);
        }

        // A null callback still starts the fetch, which fills the cache.
        if (callback != null) {
            callbackList.add(callback);
        }

        if (needCallbacks) {
            // We need to get the item from the server.
            final long startTime = SystemClock.elapsedRealtime();
            new AsyncTaskBase() {
                @Override
                protected final Object doInBackground() {
                    return fetchAd(key);
                }

                @Override
                protected final void onPostExecute(Object result) {
                    AdResult ad = result == null ? null : new AdResult((AdResponse) result);

                    // A failed fetch is kept for 2 minutes and a response without fill for 7, so a
                    // filled response is fetched again on each request.
                    if (ad == null || !ad.hasFill()) {
                        // Results with fill are not cached.
                        entries.put(key, new CacheEntry(ad));
                    }
                    // The key is removed before any callback runs, so a callback that calls
                    // requestAd again starts a new fetch.
                    for (ResultCallback pendingCallback : pendingCallbacks.remove(key)) {
                        pendingCallback.onResult(ad);
                    }
                }
            }.start(new Void[0]);
        }
    }

    /**
     * Creates the cache on the calling (main) thread, the thread its requests run on.
     */
    static void initialize() {
        getInstance();
    }

    public static AdCache getInstance() {
        if (instance == null) {
            instance = new AdCache();
        }
        return instance;
    }

    private static final class CacheKey {
        private final AdFormat format;
        private final Integer slot;
        private final String placement;

        private CacheKey(AdFormat format, Integer slot, String placement) {
            this.format = format;
            this.slot = slot;
            this.placement = placement;
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            CacheKey other = (CacheKey) o;
            if (format != other.format) {
                return false;
            }
            // Null slots or placements are equal only to null; format is compared by reference.
            if (slot != null ? !slot.equals(other.slot) : other.slot != null) {
                return false;
            }
            return !(placement != null ? !placement.equals(other.placement) : other.placement != null);
        }

        @Override
        public final int hashCode() {
            int result = format != null ? format.hashCode() : 0;
            result = 31 * result + (slot != null ? slot.hashCode() : 0);
            result = 31 * result + (placement != null ? placement.hashCode() : 0);
            return result;
        }
    }

    private static final class CacheEntry {
        private final AdResult ad;
        private final long expiryTime;

        /**
         * Constructor.
         *
         * @param ad If not null, the entry will be used for a long time. If null, then the result
         *           is not good, and is cached for a short time.
         */
        private CacheEntry(AdResult ad) {
            // If there is an ad, it can be used for a longer time.
            this.ad = ad;
            // 2 * 60 * 1000 = 120000 ms for a null result, 7 * 60 * 1000 = 420000 ms for a
            // response.
            long cacheTime = ad == null ? 2 * 60 * 1000 : 7 * 60 * 1000;
            this.expiryTime = SystemClock.elapsedRealtime() + cacheTime;
        }
    }

    /**
     * The result of an ad. To access the ad, call selectAd().
     */
    public final class AdResult {
        private final AdResponse response;

        private AdResult(AdResponse response) {
            this.response = response;
        }

        public final boolean hasFill() {
            return response.getHasFill();
        }

        public final String getUnitId() {
            return response.getUnitId();
        }

        /**
         * Selects one of the ads from this response. Returns -1 if there are no ads to show.
         */
        public final int selectAdIndex() {
            // Randomly, based on weights, select one of the possible ads.
            // Only select ads that don't have the same package as the last ad, and whose
            // packages are not installed in this device.
            List<Integer> possibleAdIndices = new ArrayList<Integer>();
            int totalWeight = 0;
            for (int index = 0; index < response.getAdPackageCount(); index++) {
                String pkg = response.getAdPackage(index);
                // lastPickedId is shared by all results of this cache, so the same package is not
                // picked twice in a row.
                if (pkg.equals(lastPickedId) || InstallStore.isInstalled(pkg)) {
                    continue;
                }
                possibleAdIndices.add(index);
                totalWeight += response.getAdWeight(index);
            }

            if (!possibleAdIndices.isEmpty()) {
                int i = Weights.randomInt(totalWeight);
                for (Integer index : possibleAdIndices) {
                    // Weights are subtracted in index order. With weights 3 and 5 and a draw of 4,
                    // 4 - 3 = 1 is not below 0, but 1 - 5 = -4 is, so the second index is picked.
                    i -= response.getAdWeight(index);
                    if (i < 0) {
                        lastPickedId = response.getAdPackage(index);
                        return index;
                    }
                }
            }

            // -1 when there are no packages, or each one is installed or was the last one picked.
            return -1;
        }

        public final Ad selectAd() {
            int index = selectAdIndex();
            // null when no index could be selected.
            return index >= 0 ? getAd(index) : null;
        }

        public final Ad getAd(int index) {
            return new Ad(response, index);
        }

        public final String getPackageName() {
            return response.getPackageName();
        }
    }
}
