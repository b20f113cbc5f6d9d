package com.appbrain;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.appbrain.core.AppEventQueue;

/** Stand-in for the ad SDK's job: it sends the queued events, then finishes. */
public class AppBrainJobService extends JobService {
    @Override
    public boolean onStartJob(final JobParameters params) {
        AppEventQueue.getInstance().sendThen(() -> jobFinished(params, false));
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }
}
