/*
 * Runs the queue's sendPending in the background, then schedules the next run and invokes the
 * caller's callback.
 */
package com.appbrain.core;

import com.appbrain.util.BackgroundTask;

final class AsyncSendTask extends BackgroundTask {
    final AppEventQueue owner;
    final Runnable callback;
    final long delay;

    AsyncSendTask(AppEventQueue owner, long delay, Runnable callback) {
        this.owner = owner;
        this.delay = delay;
        this.callback = callback;
    }

    @Override
    protected final Object doInBackground() {
        return owner.sendPending();
    }

    @Override
    protected final void onPostExecute(Object o) {
        boolean allSent = (Boolean) o;
        long nextCheck = delay;
        // If the send failed and the delay is negative or above 450000 ms, the delay becomes
        // 450000. For example, -1 or 600000 gives 450000, while 100000 stays 100000. After a
        // successful send the delay is kept even if it is negative.
        if (!allSent && (nextCheck < 0 || nextCheck > 450000L)) {
            nextCheck = 450000L;
        }
        SchedulerHelper.schedule(nextCheck);
        callback.run();
    }
}
