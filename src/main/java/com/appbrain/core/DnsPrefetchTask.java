/*
 * Warms the DNS cache for a comma-separated host list stored in the "pdn" setting. Each host is
 * resolved on a background thread and the result is discarded.
 */
package com.appbrain.core;

import android.os.SystemClock;

import com.appbrain.util.AppContext;
import com.appbrain.util.BackgroundTask;

import java.net.InetAddress;

final class DnsPrefetchTask implements Runnable {
    private final DnsPrefetcher owner;

    DnsPrefetchTask(DnsPrefetcher owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        final String addresses = AppContext.getInstance().getSettings().getString("pdn", null);
        // The task skips when the setting is absent, or when the same list was resolved within the
        // last 480000 ms (8 minutes).
        if (addresses == null
                || (addresses.equals(owner.lastAddresses)
                && SystemClock.elapsedRealtime() <= owner.lastResolveTime + 480000)) {
            return;
        }
        // The list and time are recorded before the background work starts, so a run that comes
        // soon after this one skips instead of resolving again.
        owner.lastAddresses = addresses;
        owner.lastResolveTime = SystemClock.elapsedRealtime();
        BackgroundTask.runInBackground(new Runnable() {
            @Override
            public void run() {
                String[] addrs = addresses.split(",");
                for (String addr : addrs) {
                    try {
                        // Each lookup fails on its own, so one bad host does not stop the rest of
                        // the list.
                        InetAddress.getByName(addr);
                    } catch (Throwable t) {
                        // We only want to prefetch addresses, so no-op.
                    }
                }
            }
        });
    }
}
