package com.appbrain;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.appbrain.core.AppEventQueue;

/** Stand-in for the ad SDK's service (the alarm path): it sends the queued events, then stops. */
public class AppBrainService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        AppEventQueue.getInstance().sendThen(() -> stopSelf(startId));
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
