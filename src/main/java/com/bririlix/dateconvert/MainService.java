/*
 * Keeps a date notification and several home-screen widgets showing today's Persian, Gregorian and
 * Islamic dates, and redraws them whenever a start command or a registered system broadcast
 * arrives. onStartCommand reads the show-date flag, may post a generic foreground notification,
 * registers the broadcast receiver once per instance, then calls showNotification and reschedules
 * the periodic MainJobService job. showNotification caches preferences in fields and computes the
 * three dates through CalendarConverter. It then updates every widget provider that has placed
 * instances, and posts or cancels the date notification. Last, it may start an UpdateChecker task
 * when its time-based throttles allow it. Fields such as settingsLoaded, eventTextReady, lastDay
 * and lastRunMillis persist between calls within one service instance, so later refreshes skip
 * work that has already been done.
 */
package com.bririlix.dateconvert;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import utils.DigitConverter;
import app.prefs.LocaleHelper;
import app.prefs.PrefsDatabase;


import com.bririlix.dateconvert.common.UpdateChecker;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static app.prefs.Logger.logInfo;
import static app.prefs.Logger.logVerbose;

/**
 * A started, sticky service; onBind returns null, so components cannot bind to it.
 */
public class MainService extends Service
{
    /**
     * Fetched lazily when the date notification is shown; on pre-O devices it is reset to null
     * after cancelling, so the next display fetches it again.
     */
    private NotificationManager notificationManager;
    /**
     * One id serves the date notification, its startForeground call and the request code of its
     * content PendingIntent, so each new post replaces the previous one.
     */
    private int notificationId = 123455544;
    /**
     * Recreated on every display of the date notification; showCompactNotification writes into it,
     * so it must be assigned before that call.
     */
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Used in milliseconds as both minimum latency and override deadline: 1800 * 1000 = 1,800,000
     * ms, so the job is due about every 30 minutes.
     */
    static int jobIntervalSec = 1800;
    private PrefsDatabase settings;
    /**
     * Starts at 0, so the first showNotification computes a huge delay and passes the 300-second
     * fetch throttle.
     */
    private long lastRunMillis = 0;
    /**
     * Once true, preferences are re-read only when a caller forces a data reload.
     */
    private boolean settingsLoaded = false;
    private int notifyTextColor;
    private int notifyBgColor;
    private Bitmap largeIconBitmap;
    /**
     * 0 means the receiver is not registered and 1 means it is; onDestroy unregisters only at 1,
     * and 0 also forces a data reload on the first start.
     */
    private int receiverState = 0;

    private UpdateChecker updateTask;
    /**
     * Together with lastDay, this lets the event text be rebuilt only on first use, on a forced
     * reload or when the day changes.
     */
    private boolean eventTextReady = false;
    private int farsiNumbers = 0;
    private int eventNotify = 0;
    private int eventPersian;
    private int eventMilady;
    private int eventIslamic;
    private int notifyTextSize = 0;
    private int afghanMonths = 0;
    private int widgetColor;
    private int showWidgetBack;
    private int showDateNotify;
    private int notifyTheme;
    /**
     * Kept when the stored style fails to parse. Styles 2, 3 and 4 use custom RemoteViews layouts,
     * and any other value uses the standard title/text notification.
     */
    private int notifyStyle = 2;
    private int holidayEnabled;
    /**
     * Built from up to three calendar events joined by newlines, and capped at 150 characters plus
     * "...".
     */
    private String eventText = "";
    /**
     * 1 selects the public channel and public lock-screen visibility; any other value selects the
     * secret ones.
     */
    private int visibilityNotify = 1;
    private int islamicDayOffset = 0;
    private int autoIslamicDayOffset = 0;
    /**
     * Gregorian day of month seen at the last event rebuild; a different value triggers a new
     * rebuild.
     */
    int lastDay = 0;

    /**
     * Every action the filter admits triggers a refresh without forcing a settings fetch or a data
     * reload, so cached preferences and event text are reused.
     */
    private final BroadcastReceiver timeChangeReceiver = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            showNotification(false, false);
        }
    };

    public MainService()
    {
    }

    /**
     * Returning null rejects binding; the service is driven only through start intents.
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    /**
     * Loads only the show-date flag first, because it decides whether the generic foreground
     * notification is needed right away.
     */
    @Override
    public void onCreate()
    {
        super.onCreate();
        loadShowDateSetting();
        logVerbose("AAA", "onCreate service & startForeground " + receiverState);

        // Posts generic notification 101 when the date notification is off, and on every pre-O
        // device. On O and later with the date notification on, the startForeground call in
        // showNotification provides the foreground notification instead.
        if (showDateNotify != 1 || Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            AppUtils.startForegroundNotification(this, 101, "my_channel_main_service", "Default Channel");

    }

    /**
     * Unregisters the receiver only if this instance registered it; any exception is printed so
     * the destroy sequence still finishes.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        logVerbose("AAA", "onDestroy service");

        try
        {
            if (receiverState == 1)
                unregisterReceiver(timeChangeReceiver);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Each extra defaults to false, and a null intent leaves all three flags false. The system can
     * redeliver a null intent after a START_STICKY restart.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        loadShowDateSetting();
        logVerbose("AAA", "onStartCommand & startForeground startId=" + startId + "  flags=" + flags);

        if (showDateNotify != 1 || Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            AppUtils.startForegroundNotification(this, 101, "my_channel_main_service", "Default Channel");

        boolean needForceFetchSetting = false;
        boolean needForceReloadData = false;
        boolean fromJobService = false;

        if (intent != null)
        {
            if (intent.hasExtra("from_job_service"))
                fromJobService = intent.getBooleanExtra("from_job_service", false);

            if (intent.hasExtra("force_reload_data"))
                needForceReloadData = intent.getBooleanExtra("force_reload_data", false);

            if (intent.hasExtra("force_fetch_setting"))
                needForceFetchSetting = intent.getBooleanExtra("force_fetch_setting", false);
        }

        // On the first start of an instance, fields may still hold defaults, so a full preference
        // and event reload is forced.
        if (receiverState == 0)
            needForceReloadData = true;

        logVerbose("AAA", "from_job_service=" + fromJobService + "   force_fetch_setting=" + needForceFetchSetting +
                "   force_reload_data=" + needForceReloadData);

        // Registers once per instance; receiverState is set to 1 before registering, so later
        // starts skip this block.
        if (receiverState == 0 && (timeChangeReceiver != null && !timeChangeReceiver.isOrderedBroadcast()))
        {
            receiverState = 1;
            IntentFilter iFilter = new IntentFilter();

            iFilter.addAction(Intent.ACTION_DATE_CHANGED);
            iFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            iFilter.addAction(Intent.ACTION_SCREEN_ON);
            iFilter.addAction(Intent.ACTION_TIME_CHANGED);
            // ACTION_TIME_TICK arrives each minute and reaches only receivers registered at
            // runtime, like this one, which keeps the shown clock text current.
            iFilter.addAction(Intent.ACTION_TIME_TICK);

            iFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // Priority only affects ordered broadcasts; the receiver itself just triggers a
            // refresh.
            iFilter.setPriority(1000);
            registerReceiver(timeChangeReceiver, iFilter);
        }

        logVerbose("AAA", "onStartCommand update");

        // Refreshes the UI first, then scheduleJob cancels and re-creates the job, so each start
        // pushes the next job out by another jobIntervalSec.
        showNotification(needForceFetchSetting, needForceReloadData);
        setAlarm();

        // START_STICKY asks the system to recreate the service after it is killed, typically with
        // a null intent, which the extras handling above tolerates.
        return START_STICKY;
    }

    /**
     * Two restart paths run when the user swipes the task away: an immediate broadcast to
     * MainStartup, and a one-shot alarm 2000 ms later that starts this service again.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent)
    {
        logVerbose("AAA","onTaskRemoved");

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("dateconvert.intent.action.RestartMainService");
        broadcastIntent.setClass(this, MainStartup.class);
        sendBroadcast(broadcastIntent);

        Intent restartServiceIntent = new Intent(getApplicationContext(), this.getClass());
        restartServiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        restartServiceIntent.setPackage(getPackageName());

        // FLAG_ONE_SHOT lets the PendingIntent fire once; request code 1 keeps it apart from the
        // other PendingIntents built in this class.
        PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(),
                1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE);

        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
        if (alarmService != null)
            alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 2000, restartServicePendingIntent);

        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
    }

    /**
     * Builds a channel with high importance but with vibration, lights, badge and sound turned
     * off, and with the given lock-screen visibility. Below O it does nothing.
     */
    public static void createChannel(Context context, String CHANNEL_ID, CharSequence CHANNEL_NAME, String CHANNEL_DESCRIPTION,
                                     int VISIBILITY)
    {
        // Only call this on Android 8.0 (API level 26) and higher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);

            channel.setDescription(CHANNEL_DESCRIPTION);
            channel.enableVibration(false);

            channel.enableLights(false);

            channel.setShowBadge(false);
            channel.setLockscreenVisibility(VISIBILITY);
            channel.setSound(null, null);

            // Calling this again with an existing id does not create a duplicate channel; the
            // system keeps the one already registered.
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager != null)
                notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Fills a collapsed and an expanded custom view and attaches them to notificationBuilder,
     * which must already exist. TextView1 gets secondLine, TextView2 gets firstLine and TextView3
     * gets the time. The caller passes text2 as firstLine and text1 as secondLine, so the weekday
     * line lands in TextView1.
     */
    private void showCompactNotification(int notifyStyle, int dateNumber, String time, String firstLine, String secondLine, String thirdLine)
    {
        int iconId = 0;

        // mode_id 2 is passed to FromPersian when the notification is tapped; FLAG_UPDATE_CURRENT
        // replaces extras on an existing PendingIntent with the same request code.
        Intent stating = new Intent(this, FromPersian.class);
        stating.putExtra("mode_id", 2);
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(),
                notificationId,
                stating, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        // icons[0] is the image drawn inside the layout and icons[2] is the status-bar small icon;
        // dateNumber is the day number chosen by the caller's theme.
        int icons[] = CalendarConverter.getDayIconIds(dateNumber, notifyStyle);
        RemoteViews mRemoteView;
        RemoteViews mRemoteViewExtended;

        // Style 4 has its own layout pair, and every other style shares layout1/layout2.
        // notifyTextSize 1 picks the larger variant of either pair.
        if (notifyStyle == 4)
        {
            if (notifyTextSize == 1)
            {
                mRemoteView = new RemoteViews(this.getPackageName(), R.layout.notification_layout_4big);
                mRemoteViewExtended = new RemoteViews(this.getPackageName(), R.layout.notification_layout_4big_extend);
            }
            else
            {
                mRemoteView = new RemoteViews(this.getPackageName(), R.layout.notification_layout_4normal);
                mRemoteViewExtended = new RemoteViews(this.getPackageName(), R.layout.notification_layout_4normal_extend);
            }
        }
        else
        {
            if (notifyTextSize == 1)
            {
                mRemoteView = new RemoteViews(this.getPackageName(), R.layout.notification_layout2);
                mRemoteViewExtended = new RemoteViews(this.getPackageName(), R.layout.notification_layout2_extend);

            }
            else
            {
                mRemoteView = new RemoteViews(this.getPackageName(), R.layout.notification_layout1);
                mRemoteViewExtended = new RemoteViews(this.getPackageName(), R.layout.notification_layout1_extend);
            }
        }

        // Style 2 uses fixed light text colours, style 4 uses the user's text and background
        // colours, and any other style uses fixed dark text colours.
        if (notifyStyle == 2)
        {
            mRemoteView.setTextColor(R.id.TextView1, Color.parseColor("#EEffffff"));
            mRemoteView.setTextColor(R.id.TextView2, Color.parseColor("#ccf4f4f4"));
            mRemoteView.setTextColor(R.id.TextView3, Color.parseColor("#ddf4f4f4"));
            mRemoteView.setImageViewResource(R.id.icon, icons[0]);


            mRemoteViewExtended.setTextColor(R.id.tv_event, Color.parseColor("#AAf0f0f0"));
            mRemoteViewExtended.setTextColor(R.id.TextView1, Color.parseColor("#EEffffff"));
            mRemoteViewExtended.setTextColor(R.id.TextView2, Color.parseColor("#ccf4f4f4"));
            mRemoteViewExtended.setTextColor(R.id.TextView3, Color.parseColor("#ddf4f4f4"));
            mRemoteViewExtended.setImageViewResource(R.id.icon, icons[0]);
        }
        else if (notifyStyle == 4)
        {
            mRemoteView.setInt(R.id.notify_layout, "setBackgroundColor", this.notifyBgColor);

            mRemoteView.setTextColor(R.id.TextView1, notifyTextColor);
            mRemoteView.setTextColor(R.id.TextView2, notifyTextColor);
            mRemoteView.setTextColor(R.id.TextView3, notifyTextColor);
            // The icon resource is decoded and tinted once, and the same bitmap goes to both views
            // so the icon matches the user's text colour.
            Bitmap iconNotify = BitmapFactory.decodeResource(this.getResources(), icons[0]);
            iconNotify = tintBitmap(iconNotify, notifyTextColor);
            mRemoteView.setImageViewBitmap(R.id.icon, iconNotify);

            mRemoteViewExtended.setInt(R.id.notify_layout, "setBackgroundColor", this.notifyBgColor);
            mRemoteViewExtended.setTextColor(R.id.TextView1, notifyTextColor);
            mRemoteViewExtended.setTextColor(R.id.TextView2, notifyTextColor);
            mRemoteViewExtended.setTextColor(R.id.TextView3, notifyTextColor);
            mRemoteViewExtended.setTextColor(R.id.tv_event, notifyTextColor);
            mRemoteViewExtended.setImageViewBitmap(R.id.icon, iconNotify);
        }
        else
        {
            mRemoteView.setTextColor(R.id.TextView1, Color.parseColor("#EE000000"));
            mRemoteView.setTextColor(R.id.TextView2, Color.parseColor("#cc0e0e0e"));
            mRemoteView.setTextColor(R.id.TextView3, Color.parseColor("#dd0e0e0e"));
            mRemoteView.setImageViewResource(R.id.icon, icons[0]);

            mRemoteViewExtended.setTextColor(R.id.TextView1, Color.parseColor("#EE000000"));
            mRemoteViewExtended.setTextColor(R.id.TextView2, Color.parseColor("#cc0e0e0e"));
            mRemoteViewExtended.setTextColor(R.id.TextView3, Color.parseColor("#dd0e0e0e"));
            mRemoteViewExtended.setImageViewResource(R.id.icon, icons[0]);

            mRemoteViewExtended.setTextColor(R.id.tv_event, Color.parseColor("#AA0f0f0f"));
        }

        iconId = icons[2];

        // Only the expanded view has the event field; the collapsed view shows just the two date
        // lines and the time.
        mRemoteViewExtended.setTextViewText(R.id.tv_event, thirdLine);

        mRemoteViewExtended.setTextViewText(R.id.TextView1, secondLine);
        mRemoteViewExtended.setTextViewText(R.id.TextView2, firstLine);
        mRemoteViewExtended.setTextViewText(R.id.TextView3, time);

        mRemoteView.setTextViewText(R.id.TextView1, secondLine);
        mRemoteView.setTextViewText(R.id.TextView2, firstLine);
        mRemoteView.setTextViewText(R.id.TextView3, time);

        notificationBuilder.setSmallIcon(iconId);
        notificationBuilder.setContent(mRemoteView);

        notificationBuilder.setOngoing(true);

        notificationBuilder.setOnlyAlertOnce(true);

        // Priority 2 is NotificationCompat.PRIORITY_MAX; visibility 1 is VISIBILITY_PUBLIC and -1
        // is VISIBILITY_SECRET, mirroring the channel chosen by the caller.
        notificationBuilder.setCategory("progress");
        notificationBuilder.setPriority(2);
        notificationBuilder.setVisibility(visibilityNotify == 1 ? 1 : -1);

        // The timestamp is hidden, so the offset passed to setWhen is not shown to the user.
        notificationBuilder.setShowWhen(false);
        notificationBuilder.setWhen(System.currentTimeMillis() + 7000);
        notificationBuilder.setAutoCancel(false);
        notificationBuilder.setContentIntent(contentIntent);

        // On Android 12 and later, the custom views are wrapped in the system's standard
        // notification decoration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            notificationBuilder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
        }

        notificationBuilder.setCustomContentView(mRemoteView);
        // thirdLine is the event text; without events enabled and a non-empty text, only the
        // collapsed view is set.
        if (eventNotify == 1 && thirdLine.length() > 0)
        {
            notificationBuilder.setCustomBigContentView(mRemoteViewExtended);
        }

    }

    /**
     * Returns the resource scaled to the large-icon dimensions, and rescales only when the width
     * ratio is off by more than 10%. For example, a 192 px wide image with a 64 px target gives
     * scaleX 0.333 and is rescaled, while a 200 px target gives 1.04 and the image is kept. Height
     * is scaled by its own ratio but is not tested against the threshold. Any exception, such as a
     * failed decode, falls back to the launcher icon.
     */
    private Bitmap loadLargeIcon(int icon)
    {
        Resources res = this.getResources();
        Bitmap iconBitmap;

        try
        {
            iconBitmap = BitmapFactory.decodeResource(res, icon);

            int largeIconHeight = (int) res.getDimension(R.dimen.notification_large_icon_height);
            int largeIconWidth = (int) res.getDimension(R.dimen.notification_large_icon_width);

            float scaleX = (float) largeIconWidth / iconBitmap.getWidth();
            float scaleY = (float) largeIconHeight / iconBitmap.getHeight();

            if (scaleX > 1.1 || scaleX < 0.9)
            {
                // Create a new scaling matrix and apply it
                Matrix matrix = new Matrix();
                matrix.postScale(scaleX, scaleY);
                iconBitmap = Bitmap.createBitmap(iconBitmap, 0, 0, iconBitmap.getWidth(),
                        iconBitmap.getHeight(), matrix, true);
            }

        }
        catch (Exception e)
        {
            iconBitmap = BitmapFactory.decodeResource(res, R.mipmap.ic_launcher);
        }

        return iconBitmap;
    }

    /**
     * monthId is zero-based, and callers pass persianMonth - 1. afghanMonths 2 picks zodiac names,
     * and any other value picks solar Hijri month names, each in Farsi or English by the current
     * language.
     */
    private String getMonthName(int monthId)
    {
        String month;

        if (afghanMonths == 2)
            month = LocaleHelper.isFarsi() ? HolidayTable.ZODIAC_NAMES_FA[monthId] : HolidayTable.ZODIAC_NAMES_EN[monthId];
        else
            month = LocaleHelper.isFarsi() ? HolidayTable.SOLAR_HIJRI_MONTH_NAMES_FA[monthId] : HolidayTable.SOLAR_HIJRI_MONTH_NAMES_EN[monthId];

        return month;
    }

    /**
     * Cancels job 110118 if it is pending, then schedules it again with the same id. It runs no
     * sooner and no later than jobIntervalSec after this call, persists across reboots and ignores
     * charging state. Scheduler exceptions are printed and swallowed.
     */
    public static void scheduleJob(Context context)
    {
        JobScheduler js = (JobScheduler) context.getApplicationContext().getSystemService(JOB_SCHEDULER_SERVICE);

        if (js != null)
        {
            try
            {
                List<JobInfo> allPendingJobs = js.getAllPendingJobs();
                for (JobInfo pendingJob : allPendingJobs)
                {
                    if (pendingJob.getId() == 110118)
                    {
                        js.cancel(110118);
                        break;
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        ComponentName serviceName = new ComponentName(context.getApplicationContext(), MainJobService.class);
        JobInfo jobInfo = new JobInfo.Builder(110118, serviceName)
                .setMinimumLatency(jobIntervalSec * 1000)
                .setOverrideDeadline(jobIntervalSec * 1000)
                .setPersisted(true)
                .setRequiresCharging(false)
                .build();
        if (js != null)
        {
            try
            {
                js.schedule(jobInfo);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

    }

    /**
     * Refreshes every shown surface from today's date. It loads cached preferences, computes
     * Gregorian, Islamic and Persian dates, rebuilds the event text when needed, and updates each
     * widget type that has instances. It then posts or cancels the date notification, and last
     * applies the throttles that decide whether to start an UpdateChecker task.
     */
    private void showNotification(boolean forceFetchSetting, boolean forceReloadData)
    {
        logVerbose("AAA", "showNotification");

        if (settings == null)
            settings = PrefsDatabase.getInstance(this);

        // Reloads the language before any strings are built, so every isFarsi check below reflects
        // the current setting.
        LocaleHelper.reloadLanguage();

        if (forceReloadData || !settingsLoaded)
        {
            this.farsiNumbers = settings.getInt("FarsiNumber", 1);
            this.visibilityNotify = settings.getInt("VisibilityNotify", 1);

            this.eventNotify = settings.getInt("EventNotify", 1);
            this.eventPersian = settings.getInt("EventPersian", 1);
            this.eventMilady = settings.getInt("EventMilady", 1);
            this.eventIslamic = settings.getInt("EventIslamic", 1);

            this.notifyTextSize = settings.getInt("NotifyTextSize", 1);
            this.afghanMonths = settings.getInt("AfghanMon", 0);
            this.autoIslamicDayOffset = settings.getInt("AutoIslamicDayOffset", 1);
            this.islamicDayOffset = settings.getInt("IslamicDayOffset", 0);
            this.widgetColor = settings.getInt("WidgetColor", Color.WHITE);
            this.showWidgetBack = settings.getInt("ShowWidgetBack", 1);
            this.showDateNotify = settings.getInt("ShowDateNotify", 1);
            this.notifyTheme = settings.getInt("NotifyTheme", 1);
            this.holidayEnabled = settings.getInt("Holiday", 1);

            try
            {
                // The style is stored under an encrypted key as an encrypted number, defaulting to
                // the text luminance level. If decrypting or parsing fails, the previous
                // notifyStyle is kept, which is initially 2.
                this.notifyStyle = Integer.parseInt(UpdateChecker.decrypt(
                        settings.getString(UpdateChecker.encrypt("NotifyTheme"),
                                UpdateChecker.encrypt("" + AppUtils.getTextLuminanceLevel()))));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // Colour resources supply the defaults, which stored NotifyColor and NotifyBgColor
            // values then override.
            notifyTextColor = this.getResources().getColor(R.color.notify_color_default);
            notifyBgColor = this.getResources().getColor(R.color.notify_bg_color_default);
            try
            {
                notifyTextColor = settings.getInt("NotifyColor", notifyTextColor);
                notifyBgColor = settings.getInt("NotifyBgColor", notifyBgColor);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            settingsLoaded = true;
        }



        // tDate holds year, 1-based month and day; getWeekDay returns a 1-based index, as the "-
        // 1" lookups below show.
        int[] tDate = CalendarConverter.getTodayDate();
        int englishYear, englishMonth, englishDay, englishWeekDay;
        englishYear = tDate[0];
        englishMonth = tDate[1];
        englishDay = tDate[2];
        englishWeekDay = CalendarConverter.getWeekDay(englishYear, englishMonth, englishDay);

        // The Julian day number of today drives the holiday check and both the Islamic and Persian
        // conversions.
        long englishDaysNumber = CalendarConverter.gregorianToJdn(englishYear, englishMonth, englishDay);
        boolean todayIsHoliday = this.holidayEnabled == 1 && CalendarConverter.isPersianHoliday(englishDaysNumber);
        // dateCorrection[0] is a day offset added to the JDN before the Islamic conversion. A
        // nonzero dateCorrection[1] replaces the computed Islamic day, as on the converter screens.
        int[] dateCorrection = CalendarConverter.getDayCorrection(englishDaysNumber);
        logInfo("dayOffset="+dateCorrection[0]+"   DayCorrect="+dateCorrection[1]);
        int[] ihijriDate = CalendarConverter.jdnToIslamic(englishDaysNumber + dateCorrection[0]);
        if (dateCorrection[1] != 0)
            ihijriDate[2] = dateCorrection[1];

        int[] pDate = CalendarConverter.jdnToPersian(englishDaysNumber);
        int persianYear, persianMonth, persianDay;

        persianYear = pDate[0];
        persianMonth = pDate[1];
        persianDay = pDate[2];
        // Event lookup reruns on a forced reload, on first use, or when the Gregorian day of month
        // differs from the last rebuild.
        if (forceReloadData || !eventTextReady || lastDay != englishDay)
        {
            lastDay = englishDay;
            if (this.eventNotify == 1)
            {
                String persianEvent = null;
                String gregorianEvent = null;
                String islamicEvent = null;

                // Lookup keys are "month-day" with no zero padding, one per calendar that is
                // enabled in settings.
                if (this.eventPersian != 0)
                    persianEvent = CalendarConverter.getPersianNotificationEvent(persianMonth + "-" + persianDay);
                if (this.eventMilady != 0)
                    gregorianEvent = CalendarConverter.getGregorianNotificationEvent(englishMonth + "-" + englishDay);
                if (this.eventIslamic != 0)
                    islamicEvent = CalendarConverter.getIslamicNotificationEvent(ihijriDate[1] + "-" + (dateCorrection[1] == 0 ? ihijriDate[2] : dateCorrection[1]));

                eventText = "";
                // Each calendar's event is used only from a minimum year in that calendar: Persian
                // 1355, Gregorian 1950, Islamic 260. Texts join in the order Persian, Gregorian,
                // Islamic.
                if (persianEvent != null && pDate[0] >= 1355)
                    eventText = persianEvent;
                if (gregorianEvent != null && englishYear >= 1950)
                    eventText = eventText.length() > 0 ? (eventText + "\n" + gregorianEvent) : gregorianEvent;
                if (islamicEvent != null && ihijriDate[0] >= 260)
                    eventText = eventText.length() > 0 ? (eventText + "\n" + islamicEvent) : islamicEvent;

                // A 180-character text becomes its first 150 characters plus "...", 153 in all.
                if (eventText.length() > 150)
                    eventText = eventText.substring(0, 150) + "...";
            }
            else
                eventText = "";

            eventTextReady = true;

        }

        String weekDay, Date, SecondLine, FirstLinem1, FirstLine, SecondLinem1;

        weekDay = LocaleHelper.isFarsi() ? HolidayTable.WEEKDAY_NAMES_FA[englishWeekDay - 1] : HolidayTable.WEEKDAY_NAMES_EN[englishWeekDay - 1];

        // Date reads "day month-name year"; SecondLine has the same shape for the Islamic date,
        // and both go through toFarsiDigits.
        Date = toFarsiDigits(englishDay + " " + (LocaleHelper.isFarsi() ? HolidayTable.GREGORIAN_MONTH_NAMES_FA[englishMonth - 1] : HolidayTable.GREGORIAN_MONTH_NAMES_EN[englishMonth - 1]) + " " + englishYear + "");
        SecondLine = toFarsiDigits(ihijriDate[2] + " " + (LocaleHelper.isFarsi() ? HolidayTable.ISLAMIC_MONTH_NAMES_FA[ihijriDate[1] - 1] : HolidayTable.ISLAMIC_MONTH_NAMES_EN[ihijriDate[1] - 1]) + " " + ihijriDate[0] + "");

        // The newline-separated forms feed the stacked date fields of the X7 widget.
        String MultipleLinem2 = toFarsiDigits(englishDay + "\n" + (LocaleHelper.isFarsi() ? HolidayTable.GREGORIAN_MONTH_NAMES_FA[englishMonth - 1] : HolidayTable.GREGORIAN_MONTH_NAMES_EN[englishMonth - 1]) + "\n" + englishYear + "");
        String MultipleLinem4 = toFarsiDigits(ihijriDate[2] + "\n" + (LocaleHelper.isFarsi() ? HolidayTable.ISLAMIC_MONTH_NAMES_FA[ihijriDate[1] - 1] : HolidayTable.ISLAMIC_MONTH_NAMES_EN[ihijriDate[1] - 1]) + "\n" + ihijriDate[0] + "");

        // FirstLinem1 is "day month year" and FirstLine is "weekday  day month" in the Persian
        // calendar, with month names from getMonthName.
        FirstLinem1 = toFarsiDigits("" + persianDay + " " + getMonthName(persianMonth - 1) + " " + (persianYear));
        FirstLine = toFarsiDigits(weekDay + "  " + persianDay + " " + getMonthName(persianMonth - 1));

        persianYear = Integer.parseInt(toFarsiDigits("" + persianYear + ""));
        // Built the same way as FirstLinem1, from the year value after its round trip through
        // toFarsiDigits and parseInt; it is used by the X1 widget.
        SecondLinem1 = toFarsiDigits("" + persianDay + " " + getMonthName(persianMonth - 1) + " " + persianYear);


        Calendar mCalendar = Calendar.getInstance();
        int min =  mCalendar.get(Calendar.MINUTE);
        int m1 = mCalendar.get(Calendar.HOUR);
        int h = mCalendar.get(Calendar.HOUR_OF_DAY);
        // AM_PM is 0 before noon and 1 after, and selects the localized marker below.
        int m = mCalendar.get(Calendar.AM_PM);

        String ap = "";
        if (m == 0)
        {
            if (!LocaleHelper.isFarsi())
                ap = "AM";
            else
                ap = "ق.ظ.";
        }
        else
        {
            if (!LocaleHelper.isFarsi())
                ap = "PM";
            else
                ap = "ب.ظ.";
        }

        Date date = new Date();
        // "hh:mm" gives a 12-hour clock with a leading zero; the AM/PM marker is shown separately,
        // by the widgets only.
        String Time = toFarsiDigits(DateFormat.format("hh:mm", date.getTime()).toString());

        Intent gonext = new Intent(this, FromPersian.class);
        gonext.putExtra("from_widget", true);
        // Request code 0 with FLAG_UPDATE_CURRENT means all widgets share one PendingIntent that
        // carries the from_widget extra.
        PendingIntent contentIntentWidget = PendingIntent.getActivity(this, 0, gonext, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        ComponentName myWidgetX1 = new ComponentName(this, WidgetProviderX1.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);

        // Each widget type is rebuilt only when its provider has placed instances, and
        // updateAppWidget by ComponentName applies the views to all of them.
        if (AppWidgetManager.getInstance(this).getAppWidgetIds(myWidgetX1).length > 0)
        {
            //Widget Now X1 .................................................................................
            RemoteViews mRemoteViewX1 = new RemoteViews(this.getPackageName(), R.layout.widgetlayout_x1);

            mRemoteViewX1.setTextViewText(R.id.widgetDate, weekDay + "  " + SecondLinem1);
            mRemoteViewX1.setTextViewText(R.id.widgetTime, Time);
            mRemoteViewX1.setTextViewText(R.id.widgetAMPM, ap);
            mRemoteViewX1.setTextColor(R.id.widgetDate, this.widgetColor);
            mRemoteViewX1.setTextColor(R.id.widgetTime, this.widgetColor);
            mRemoteViewX1.setTextColor(R.id.widgetAMPM, this.widgetColor);
            // ShowWidgetBack 0 gives a transparent background; any other value uses the widget's
            // drawable.
            mRemoteViewX1.setInt(R.id.widget, "setBackgroundResource", (this.showWidgetBack == 0 ? R.drawable.trans : R.drawable.bg_widget1));
            mRemoteViewX1.setOnClickPendingIntent(R.id.widget, contentIntentWidget);
            appWidgetManager.updateAppWidget(myWidgetX1, mRemoteViewX1);

        }

        //Start Widget 2 ------------------------------------------------------------------------------------------
        ComponentName myWidgetX2 = new ComponentName(this, WidgetProviderX2.class);
        appWidgetManager = AppWidgetManager.getInstance(this);

        if (AppWidgetManager.getInstance(this).getAppWidgetIds(myWidgetX2).length > 0)
        {

            RemoteViews mRemoteViewX2 = new RemoteViews(this.getPackageName(), R.layout.widgetlayout_x2);

            // Shows the Persian month name and day number with the widget colour; no background is
            // set.
            mRemoteViewX2.setTextViewText(R.id.widgetMonth, getMonthName(persianMonth - 1));
            mRemoteViewX2.setTextViewText(R.id.widgetDay, toFarsiDigits("" + persianDay));
            mRemoteViewX2.setTextColor(R.id.widgetMonth, this.widgetColor);
            mRemoteViewX2.setTextColor(R.id.widgetDay, this.widgetColor);
            mRemoteViewX2.setOnClickPendingIntent(R.id.widget, contentIntentWidget);
            appWidgetManager.updateAppWidget(myWidgetX2, mRemoteViewX2);
        }

        //Widget Now X3 .................................................................................

        ComponentName myWidgetX3 = new ComponentName(this, WidgetProviderX3.class);
        appWidgetManager = AppWidgetManager.getInstance(this);

        if (AppWidgetManager.getInstance(this).getAppWidgetIds(myWidgetX3).length > 0)
        {
            RemoteViews mRemoteViewX3 = new RemoteViews(this.getPackageName(), R.layout.widgetlayout_x3);

            mRemoteViewX3.setTextViewText(R.id.widgetDate, FirstLine);
            mRemoteViewX3.setTextViewText(R.id.widgetTime, Time);
            mRemoteViewX3.setTextColor(R.id.widgetDate, this.widgetColor);
            mRemoteViewX3.setTextColor(R.id.widgetTime, this.widgetColor);
            mRemoteViewX3.setInt(R.id.widget, "setBackgroundResource", (this.showWidgetBack == 0 ? R.drawable.trans : R.drawable.bg_widget1));
            mRemoteViewX3.setOnClickPendingIntent(R.id.widget, contentIntentWidget);
            appWidgetManager.updateAppWidget(myWidgetX3, mRemoteViewX3);
        }


        //Widget Now X4 .................................................................................

        ComponentName myWidgetX4 = new ComponentName(this, WidgetProviderX4.class);
        appWidgetManager = AppWidgetManager.getInstance(this);

        if (appWidgetManager.getAppWidgetIds(myWidgetX4).length > 0)
        {
            RemoteViews mRemoteViewX4 = new RemoteViews(this.getPackageName(), R.layout.widgetlayout_x4);

            mRemoteViewX4.setTextViewText(R.id.widgetDate, weekDay);
            mRemoteViewX4.setTextViewText(R.id.widgetDate2, FirstLinem1 + "\n" + Date + "\n" + SecondLine);
            mRemoteViewX4.setTextViewText(R.id.widgetTime, Time);
            mRemoteViewX4.setTextViewText(R.id.widgetAMPM, ap);
            mRemoteViewX4.setTextColor(R.id.widgetDate, this.widgetColor);
            mRemoteViewX4.setTextColor(R.id.widgetDate2, this.widgetColor);
            mRemoteViewX4.setTextColor(R.id.widgetTime, this.widgetColor);
            mRemoteViewX4.setTextColor(R.id.widgetAMPM, this.widgetColor);
            mRemoteViewX4.setInt(R.id.widget, "setBackgroundResource", (this.showWidgetBack == 0 ? R.drawable.trans : R.drawable.bg_widget1));
            mRemoteViewX4.setOnClickPendingIntent(R.id.widget, contentIntentWidget);
            appWidgetManager.updateAppWidget(myWidgetX4, mRemoteViewX4);
        }

        //Widget Now X5 .................................................................................

        ComponentName myWidgetX5 = new ComponentName(this, WidgetProviderX5.class);
        appWidgetManager = AppWidgetManager.getInstance(this);

        if (appWidgetManager.getAppWidgetIds(myWidgetX5).length > 0)
        {

            RemoteViews mRemoteViewX5 = new RemoteViews(this.getPackageName(), R.layout.widgetlayout_x5);

            mRemoteViewX5.setTextViewText(R.id.widgetDay, weekDay);
            mRemoteViewX5.setTextViewText(R.id.widgetDate1, FirstLinem1);
            mRemoteViewX5.setTextViewText(R.id.widgetDate2, Date);
            mRemoteViewX5.setTextViewText(R.id.widgetDate3, SecondLine);
            mRemoteViewX5.setTextColor(R.id.widgetDay, this.widgetColor);
            mRemoteViewX5.setTextColor(R.id.widgetDate1, this.widgetColor);
            mRemoteViewX5.setTextColor(R.id.widgetDate2, this.widgetColor);
            mRemoteViewX5.setTextColor(R.id.widgetDate3, this.widgetColor);
            mRemoteViewX5.setOnClickPendingIntent(R.id.widget, contentIntentWidget);
            appWidgetManager.updateAppWidget(myWidgetX5, mRemoteViewX5);
        }

        //Widget Now X6 .................................................................................

        ComponentName myWidgetX6 = new ComponentName(this, WidgetProviderX6.class);
        appWidgetManager = AppWidgetManager.getInstance(this);

        if (appWidgetManager.getAppWidgetIds(myWidgetX6).length > 0)
        {
            RemoteViews mRemoteViewX6 = new RemoteViews(this.getPackageName(), R.layout.widgetlayout_x6);

            mRemoteViewX6.setTextViewText(R.id.widgetMonth, getMonthName(persianMonth - 1));
            mRemoteViewX6.setTextViewText(R.id.widgetDay, toFarsiDigits("" + persianDay));
            mRemoteViewX6.setOnClickPendingIntent(R.id.widget, contentIntentWidget);
            // Same month and day content as the X2 widget, without applying the widget colour.
            appWidgetManager.updateAppWidget(myWidgetX6, mRemoteViewX6);
        }

        //Widget Now X7 .................................................................................

        ComponentName myWidgetX7 = new ComponentName(this, WidgetProviderX7.class);
        appWidgetManager = AppWidgetManager.getInstance(this);

        if (appWidgetManager.getAppWidgetIds(myWidgetX7).length > 0)
        {
            RemoteViews mRemoteViewX7 = new RemoteViews(this.getPackageName(), R.layout.widgetlayout_x7);
            mRemoteViewX7.setTextViewText(R.id.widgetDateHoliday, LocaleHelper.selectByLanguage("(تعطیل رسمی)", "(Holiday)"));
            // The holiday label is always set but is shown only on holidays, and is removed from
            // layout otherwise.
            mRemoteViewX7.setViewVisibility(R.id.widgetDateHoliday, todayIsHoliday ? View.VISIBLE : View.GONE);

            mRemoteViewX7.setTextViewText(R.id.widgetDate1, weekDay + " " + FirstLinem1);
            mRemoteViewX7.setTextViewText(R.id.widgetDate2, MultipleLinem2);
            mRemoteViewX7.setTextViewText(R.id.widgetDate3, MultipleLinem4);
            mRemoteViewX7.setTextViewText(R.id.widgetTime, Time);
            mRemoteViewX7.setTextViewText(R.id.widgetAMPM, ap);

            mRemoteViewX7.setTextColor(R.id.widgetDateHoliday, this.widgetColor);
            mRemoteViewX7.setTextColor(R.id.widgetDate1, this.widgetColor);
            mRemoteViewX7.setTextColor(R.id.widgetDate2, this.widgetColor);
            mRemoteViewX7.setTextColor(R.id.widgetDate3, this.widgetColor);
            mRemoteViewX7.setTextColor(R.id.widgetTime, this.widgetColor);
            mRemoteViewX7.setTextColor(R.id.widgetAMPM, this.widgetColor);
            mRemoteViewX7.setInt(R.id.widget, "setBackgroundResource", (this.showWidgetBack == 0 ? R.drawable.trans : R.drawable.bg_widget7_1));
            mRemoteViewX7.setOnClickPendingIntent(R.id.widget, contentIntentWidget);
            appWidgetManager.updateAppWidget(myWidgetX7, mRemoteViewX7);
        }


        if (this.showDateNotify == 1)
        {


            String text1, text2;
            int icon2Show = 0;
            // Theme 2 leads with the Gregorian date and theme 3 with the Islamic date; any other
            // value leads with the Persian date. icon2Show is the day number in the leading
            // calendar.
            switch (this.notifyTheme)
            {
                case 2:
                    text1 = weekDay + "  " + Date;
                    text2 = FirstLinem1
                            + " - " + SecondLine;
                    icon2Show = englishDay;
                    break;
                case 3:
                    text1 = weekDay + "  " + SecondLine;
                    text2 = FirstLinem1
                            + " - " + Date;
                    icon2Show = ihijriDate[2];
                    break;
                default:
                    text1 = weekDay + "  " + FirstLinem1;
                    text2 = Date
                            + " - " + SecondLine;
                    icon2Show = persianDay;
            }

            // The holiday tag is appended to the first line only, and only when holidays are
            // enabled and today is one.
            if (todayIsHoliday)
                text1 += " " + LocaleHelper.selectByLanguage("(تعطیل)", "(Holiday)");

            if (notificationManager == null)
                notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            String channelId;
            // Each visibility setting has its own channel id, so the public and secret modes never
            // share one channel.
            if (this.visibilityNotify == 1)
            {
                channelId = "my_channel_date_time2";
                createChannel(this, channelId, "Show Date", "Show date and time in notify and lock screen", Notification.VISIBILITY_PUBLIC);
            }
            else
            {
                channelId = "my_channel_date_time3";
                createChannel(this, channelId, "Show Date", "Show date and time in notify", Notification.VISIBILITY_SECRET);
            }

            // A fresh builder per display prevents styles, views or big-text content from carrying
            // over from a previous build.
            notificationBuilder = new NotificationCompat.Builder(this, channelId);
            if (notifyStyle == 2 || notifyStyle == 3 || notifyStyle == 4)
            {
                showCompactNotification(notifyStyle, icon2Show, "" + Time, text2, text1, eventText);
            }
            else
            {
                // The standard style uses icons[2] as the small icon and icons[0], scaled and
                // tinted with the notification text colour, as the large icon.
                int icons[] = CalendarConverter.getDayIconIds(icon2Show, notifyStyle);

                int iconId;
                iconId = icons[2];

                notificationBuilder.setCategory("progress");
                notificationBuilder.setPriority(2);
                notificationBuilder.setVisibility(visibilityNotify == 1 ? 1 : -1);

                notificationBuilder.setContentText(text2);
                notificationBuilder.setContentTitle(text1);
                notificationBuilder.setOnlyAlertOnce(true);
                notificationBuilder.setOngoing(true);
                notificationBuilder.setShowWhen(true);
                notificationBuilder.setWhen(System.currentTimeMillis() + 5000);
                notificationBuilder.setSmallIcon(iconId);

                // The big-text style repeats the second line and adds the events, so the expanded
                // notification shows both.
                if (this.eventNotify == 1 && eventText.length() > 0)
                {
                    notificationBuilder.setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(text2 + "\n" + eventText));
                }

                largeIconBitmap = loadLargeIcon(icons[0]);
                largeIconBitmap = tintBitmap(largeIconBitmap, notifyTextColor);
                notificationBuilder.setLargeIcon(largeIconBitmap);

                Intent stating = new Intent(this, FromPersian.class);
                PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(),
                        notificationId,
                        stating, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

                notificationBuilder.setContentIntent(contentIntent);
            }

            // On O and later, startForeground posts the date notification as this service's
            // foreground notification. Earlier versions post it normally through the manager
            // fetched above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                startForeground(notificationId, notificationBuilder.build());
            else
                notificationManager.notify(notificationId, notificationBuilder.build());
        }
        else
        {
            logVerbose("AAA", "onStartCommand bbbb");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                // notificationBuilder is non-null only after this instance showed the date
                // notification. Clearing it makes the removal happen only once. The generic
                // notification 101 keeps the service in the foreground.
                if (notificationBuilder != null)
                {
                    notificationManager.cancel(notificationId);
                    notificationBuilder = null;
                }
            }
            else
            {
                // Pre-O: cancelling and then nulling the manager makes the cancel happen once,
                // until the date notification is shown again.
                if (notificationManager != null)
                {
                    logVerbose("AAA", "mNotificationManager cancel "+ notificationId);
                    notificationManager.cancel(notificationId);

                    notificationManager = null;
                }
            }
        }

        // Whole seconds since the last fetch check; a call 120 s after the previous one gives 120,
        // which is at most 300, so the method returns unless a fetch is forced.
        int sec_delay = (int) ((System.currentTimeMillis() - lastRunMillis) / (1000.0));
        if (!forceFetchSetting && sec_delay <= 300)
        {
            return;
        }

        // The timestamp is set before the network test, so an offline attempt also starts a new
        // 300-second window.
        lastRunMillis = System.currentTimeMillis();
        if (isNetworkAvailable() == 0)
        {
            return;
        }

        // Day of year runs from 1 to 366 and is compared with the stored day of the last check.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        if (settings == null)
            settings = PrefsDatabase.getInstance(getBaseContext());

        // Timestamps are stored encrypted under encrypted keys, and missing entries default to
        // encrypted "0".
        long lastProcessTime = Long.parseLong(UpdateChecker.decrypt(settings.getString(
                UpdateChecker.encrypt("UpdateCheckTime"), UpdateChecker.encrypt("0"))));
        int lastDayCheckTime = Integer.parseInt(UpdateChecker.decrypt(settings.getString(
                UpdateChecker.encrypt("LastDayCheckTime"), UpdateChecker.encrypt("0"))));
        long lastErrorControlTime = Long.parseLong(UpdateChecker.decrypt(settings.getString(
                UpdateChecker.encrypt("short_time_error_control"), UpdateChecker.encrypt("0"))));

        // Skip fetching again within 5 minutes of the previous attempt
        if ((System.currentTimeMillis() - lastErrorControlTime < 0
                || System.currentTimeMillis() - lastErrorControlTime > 5 * 60 * 1000)
                && (forceFetchSetting || lastProcessTime == 0 || lastDayCheckTime + 2 < today
                || System.currentTimeMillis() - lastProcessTime > getUpdateIntervalMillis()))
        {
            // Reached when the last-attempt mark is over 5 minutes old or lies in the future, and
            // a fetch is forced, has never happened, or is due. It is due when 3 or more days have
            // passed by day of year (last 40, today 43: 42 < 43), or when the last fetch is older
            // than getUpdateIntervalMillis.
            logVerbose("AAA", "fetch setting...");
            // Both marks are written before the running-task check, so even a skipped start resets
            // the 5-minute window.
            settings.putString(UpdateChecker.encrypt("short_time_error_control"),
                    UpdateChecker.encrypt("" + System.currentTimeMillis()));
            settings.putString(UpdateChecker.encrypt("LastDayCheckTime"),
                    UpdateChecker.encrypt("" + today));

            // Only one UpdateChecker task runs at a time; an unfinished earlier task ends this
            // call.
            if (updateTask != null && updateTask.getStatus() != AsyncTask.Status.FINISHED)
            {
                return;
            }


            UpdateChecker.UpdateListener listener = new UpdateChecker.UpdateListener()
            {
                @Override
                public void onUpdateDone()
                {
                    logVerbose("AAA", "updateFetcher process Finish");
                }
            };

            updateTask = new UpdateChecker(getBaseContext(), null, null, 2, listener);
            // THREAD_POOL_EXECUTOR runs the task in parallel rather than queuing it behind other
            // AsyncTasks on the serial executor.
            updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

            logVerbose("AAA", "fetch setting run");
        }

        logVerbose("AAA", "end main service showNotification");
    }

    /**
     * SRC_IN keeps each pixel's alpha from the source and replaces its colour with tintColor, so
     * the shape is kept and recoloured. The result is a new ARGB_8888 bitmap of the same size, and
     * inBitmap must not be null.
     */
    public static Bitmap tintBitmap(Bitmap inBitmap, int tintColor)
    {
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN));
        Bitmap outBitmap = Bitmap.createBitmap(inBitmap.getWidth(), inBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(outBitmap);
        canvas.drawBitmap(inBitmap, 0, 0, paint);

        return outBitmap;
    }

    /**
     * Converts digits only when the FarsiNumber setting is nonzero and the current language is
     * Farsi; otherwise the text is returned unchanged.
     */
    private String toFarsiDigits(String text)
    {
        if (farsiNumbers == 0)
            return text;

        if (LocaleHelper.isFarsi())
            text = DigitConverter.toPersianDigits(text);

        return text;
    }

    /**
     * Reads just the show-date flag so the foreground decision can be made before showNotification
     * loads the full settings; it overwrites the cached value each time.
     */
    void loadShowDateSetting()
    {
        if (settings == null)
            settings = PrefsDatabase.getInstance(this);

        this.showDateNotify = settings.getInt("ShowDateNotify", 1);
    }

    /**
     * Returns 1 when an active network is connected or connecting, and 0 when there is no manager,
     * no active network or no connection.
     */
    public int isNetworkAvailable()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = null;
        if (connectivityManager != null)
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        if (activeNetworkInfo == null || !activeNetworkInfo.isConnectedOrConnecting())
            return 0;

        return 1;
    }

    /**
     * UpTime is read as minutes; 30 gives 1,800,000 ms. Values below 10, including the
     * missing-entry default of 0, give 6 hours, which is 21,600,000 ms. settings must already be
     * set, as it is in showNotification.
     */
    long getUpdateIntervalMillis()
    {
        long updateInterval;
        long interval = Long.parseLong(UpdateChecker.decrypt(settings.getString(UpdateChecker.encrypt("UpTime"), UpdateChecker.encrypt("0"))));

        if (interval >= 10)
            updateInterval = interval * 60 * 1000;
        else
            updateInterval = 6 * 60 * 60 * 1000;

        return updateInterval;
    }

    /**
     * Reschedules the periodic work through scheduleJob, which uses JobScheduler rather than
     * AlarmManager.
     */
    public void setAlarm()
    {
        logVerbose("AAA", "setAlarm DateConvert");
        scheduleJob(this);
    }

}
