/*
 * Keeps a periodic check pending through AlarmManager or JobScheduler, chosen anew on every call.
 * scheduleCheck queues checkJobPending on the preference executor; the job path there leaves an
 * existing job alone. schedule replaces any pending alarm or job with the new interval. The job
 * path cancels matching jobs, then retries with fallbacks and logs the last failure.
 */
package com.appbrain.core;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.appbrain.AppBrainJobService;
import com.appbrain.AppBrainService;
import com.appbrain.util.AppContext;
import com.appbrain.util.ErrorLogger;
import com.appbrain.util.InstallStore;
import com.appbrain.util.PreferenceManager;

import java.util.List;

/**
 * Contains the code for job and alarm scheduling.
 */
public abstract class SchedulerHelper {

  /**
   * Used when SdkSettings gives no job id or gives 0.
   */
  private static final int JOB_ID = 1205629301; // Default job id when none is configured.

  /**
   * Ensures the check is scheduled, but doesn't cancel it.
   */
  static void scheduleCheck() {
    PreferenceManager.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        checkJobPending();
      }
    });
  }

  /**
   * Schedules the app check for the given interval.
   *
   * @param interval time in milliseconds.
   */
  public static void schedule(long interval) {
    // A negative interval cancels the pending alarm or job and schedules nothing new.
    if (useAlarmManager()) {
      scheduleAlarm(interval);
    } else {
      scheduleJob(interval);
    }
  }


  /**
   * Cancels the check for the given intent by using the alarmManager
   * @param intent the intent to cancel
   */
  public static void cancelIntent(Intent intent) {
    // Any failure is only logged; nothing is thrown to the caller.
    try {
      PendingIntent pendingIntent = PendingIntent.getService(
          AppContext.get(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
      AlarmManager alarmManager =
          (AlarmManager) AppContext.get().getSystemService(Context.ALARM_SERVICE);
      alarmManager.cancel(pendingIntent);
    } catch (Exception e) {
      ErrorLogger.warn("Exception cancelling intent " + intent + " " + e);
    }
  }

  /**
   * Makes sure a job or alarm is pending with interval 0
   */
  static void checkJobPending() {
    // The alarm path always cancels and sets a new alarm for now, while the job path below keeps a
    // job that is already pending.
    if (useAlarmManager()) {
      scheduleAlarm(0);
    } else {
      JobScheduler js =
          (JobScheduler) AppContext.get().getSystemService(Context.JOB_SCHEDULER_SERVICE);
      List<JobInfo> jobs = js.getAllPendingJobs();
      // Make sure our AppBrainJobService is pending.
      for (JobInfo info : jobs) {
        // Jobs are matched by their target service class, not by job id.
        if (TextUtils.equals(info.getService().getClassName(), AppBrainJobService.class.getName())) {
          return;
        }
      }
      scheduleJob(0);
    }
  }

  private static void scheduleAlarm(long interval) {
    Context context = AppContext.get();
    Intent service = new Intent(context, AppBrainService.class);
    // Request code 0 and the same intent give the same PendingIntent each time, so cancel removes
    // the alarm set earlier.
    PendingIntent pendingIntent = PendingIntent.getService(context, 0, service,
        PendingIntent.FLAG_IMMUTABLE);

    AlarmManager alarmManager =
        (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    alarmManager.cancel(pendingIntent);
    // ELAPSED_REALTIME does not wake the device; an interval of 0 means the alarm is due at once.
    if (interval >= 0) {
      alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + interval,
          pendingIntent);
    }
  }

  private static void scheduleJob(long interval) {
    Context context = AppContext.get();
    JobScheduler js = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    List<JobInfo> pendingJobs = js.getAllPendingJobs();
    // Cancels every pending job aimed at AppBrainJobService, whatever its id, before any
    // rescheduling.
    for (JobInfo pending : pendingJobs) {
      if (TextUtils.equals(pending.getService().getClassName(), AppBrainJobService.class.getName())) {
        js.cancel(pending.getId());
      }
    }
    if (interval < 0) {
      return;
    }
    // Check whether we should make the job persisted and wakeup after reboot
    PackageManager pm = InstallStore.getPackageManager();
    // A job can only persist across reboots when the app holds RECEIVE_BOOT_COMPLETED.
    boolean persisted = pm.checkPermission(
        Manifest.permission.RECEIVE_BOOT_COMPLETED,
        context.getPackageName()) == PackageManager.PERMISSION_GRANTED;

    // Tries are made in this order: as asked; then not persisted; then, for an interval of 0 or
    // over a week, with an adjusted interval, persisted and then not.
    Exception e = tryScheduleJob(js, interval, persisted);
    if (e == null) {
      return;
    }
    if (persisted) {
      e = tryScheduleJob(js, interval, false);
      if (e == null) {
        return;
      }
    }
    // 7 days is 604,800,000 ms, which still fits in int arithmetic.
    final long abouttoolong = 7 * 24 * 60 * 60 * 1000;
    if (interval == 0 || interval > abouttoolong) {
      // An interval of 0 becomes 1 ms, and any longer interval is cut to exactly 7 days.
      long newInterval = interval == 0 ? 1 : abouttoolong;
      e = tryScheduleJob(js, newInterval, persisted);
      if (e == null) {
        ErrorLogger.warn("Scheduling job succeeded, "
            + "but interval had to be changed to " + newInterval);
        return;
      }
      if (persisted) {
        e = tryScheduleJob(js, newInterval, false);
        if (e == null) {
          ErrorLogger.warn("Scheduling job succeeded, "
              + "but interval had to be changed to " + newInterval);
          return;
        }
      }
    }
    // Only the exception from the last try is logged.
    ErrorLogger.error("scheduleJob", e);
  }


  /**
   * Checks whether to use the alarm manager instead of the job scheduler.
   */
  private static boolean useAlarmManager() {
    // Below API 24 the alarm is always used; from 24 on, only when "forcealm" is 1.
    if (Build.VERSION.SDK_INT >= 24) {
      if (RemoteConfig.getInt("forcealm", 0) != 1) {
        return false;
      }
    }
    return true;
  }

  /**
   * Tries to schedule and returns exception if not successful.
   */
  private static Exception tryScheduleJob(JobScheduler js, long interval,
      boolean persisted) {
    Context context = AppContext.get();
    Exception exception = null;
    try {
      JobInfo.Builder builder = null;
      Integer jobId = SdkSettings.getInstance().getJobId();
      if (jobId == null || jobId == 0) {
        jobId = JOB_ID;
      }
      builder = new JobInfo.Builder(jobId,
          new ComponentName(context, AppBrainJobService.class));
      builder.setPersisted(persisted);
      // Deadline = 1.1 × interval + 1000 ms; 60,000 ms gives 67,000 ms and 0 gives 1,000 ms.
      builder.setMinimumLatency(interval);
      // Overestimate how long we will need.
      builder.setOverrideDeadline((long) (interval * 1.1 + 1 * 1000));
      int result = js.schedule(builder.build());
      // A non-success result is turned into an exception so that it reaches the caller the same
      // way as a thrown failure.
      if (result != JobScheduler.RESULT_SUCCESS) {
        throw new IllegalStateException("JobScheduler failed: " + result);
      }
    } catch (Exception e) {
      exception = e;
    }
    return exception;
  }
}
