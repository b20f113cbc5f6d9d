/*
 * Starts MainService whenever a broadcast arrives: as a foreground service on API 26 and up, and
 * as a plain started service below that. A foreground start that throws IllegalStateException is
 * printed and dropped, so the receiver never crashes on it.
 */
package com.bririlix.dateconvert;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.prefs.Logger;

/**
 * Starts MainService again: on the restart broadcast MainService.onTaskRemoved sends, after boot
 * and after an app update.
 */
public class MainStartup extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logVerbose("AAA", "MainStartup " + intent.getAction());
        // The explicit intent names MainService itself, so every action this receiver gets leads
        // to the same start.
        Intent service = new Intent(context, MainService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 31 only some broadcasts (boot, app update) may start a foreground service.
            try {
                context.startForegroundService(service);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else
            context.startService(service);
    }
}
