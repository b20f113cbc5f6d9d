/*
 * On every widget update, starts MainService with force_reload_data set. It uses a foreground
 * start from API 26 and a plain start below that.
 */
package com.bririlix.dateconvert;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Base of the home-screen widget providers. MainService fills every placed widget each time it
 * runs, so a new or updated widget only needs the service started.
 */
public abstract class WidgetUpdater extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The same intent is sent whatever appWidgetIds holds, so one start refreshes every placed
        // widget.
        Intent service = new Intent(context, MainService.class).putExtra("force_reload_data", true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 31 a widget update in the background may not start a foreground service.
            try {
                context.startForegroundService(service);
            } catch (IllegalStateException e) {
                // Only IllegalStateException is caught; when it is thrown this update ends without
                // MainService being started.
                e.printStackTrace();
            }
        } else
            context.startService(service);
    }
}
