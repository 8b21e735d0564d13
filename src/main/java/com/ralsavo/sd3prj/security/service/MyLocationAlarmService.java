/*
 * Foreground service that keeps bringing the alarm activity forward while it runs. onCreate stores
 * a handler and an AlarmLaunchTask in static fields and runs the task once; the task then reposts
 * itself every 500 ms. onDestroy removes the pending post.
 */
package com.ralsavo.sd3prj.security.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.ralsavo.sd3prj.security.device.NotificationHelper;

public class MyLocationAlarmService extends Service {
    static Handler handler;
    static Runnable alarmRunnable;

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
        alarmRunnable = new AlarmLaunchTask(this);
        // Runs synchronously, so the first launch happens before startForeground below.
        alarmRunnable.run();
        startForeground(900001, NotificationHelper.createServiceNotification().build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static fields outlive the instance. Removing the callback is what ends the relaunch
        // loop.
        if (alarmRunnable != null && handler != null) {
            handler.removeCallbacks(alarmRunnable);
        }
        stopForeground(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
