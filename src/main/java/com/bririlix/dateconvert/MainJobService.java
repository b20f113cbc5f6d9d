/*
 * Runs as a scheduled job that starts MainService and then schedules itself again, so the service
 * is restarted periodically even when a start attempt fails.
 */
package com.bririlix.dateconvert;

import android.annotation.SuppressLint;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;

import app.prefs.Logger;

@SuppressLint("SpecifyJobSchedulerIdRange")
public class MainJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        Logger.logVerbose("AAA", "onStartJob");

        // The from_job_service extra tells MainService that this start came from the job.
        Intent service = new Intent(getApplicationContext(), MainService.class).putExtra("from_job_service", true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // From API 31 a job may not start a foreground service; the job is scheduled again below.
            try {
                getApplicationContext().startForegroundService(service);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else {
            getApplicationContext().startService(service);
        }
        // Passing false means the framework does not retry this run; the next run comes only from
        // the scheduleJob call below.
        jobFinished(params, false);

        // Rescheduling runs after the start attempt whatever its result, so one failed start does
        // not end the chain of jobs.
        MainService.scheduleJob(getApplicationContext());
        return true;
    }
    @Override
    public boolean onStopJob(JobParameters params) {
        Logger.logVerbose("AAA", "onStopJob");
        //keep the job scheduled
        return true;
    }
}
