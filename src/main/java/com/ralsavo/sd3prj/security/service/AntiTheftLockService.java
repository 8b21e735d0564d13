/*
 * Foreground service that runs the anti-theft lock task as soon as it is created. When destroyed,
 * it removes any pending posts of that task and sends the user to the home screen.
 */
package com.ralsavo.sd3prj.security.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.ralsavo.sd3prj.security.device.NotificationHelper;

public class AntiTheftLockService extends Service {
    /**
     * Static fields reachable from elsewhere in the package. The handler is built in onCreate on
     * the main thread's looper, and onDestroy removes pending runs of lockRunnable from it.
     */
    static Handler handler;
    static Runnable lockRunnable;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        handler = new Handler();
        lockRunnable = new AntiTheftLockLaunchTask(this);
        lockRunnable.run();

        final Notification notification = NotificationHelper.createServiceNotification().build();
        startForeground(900001, notification);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (lockRunnable != null && handler != null) {
            handler.removeCallbacks(lockRunnable);
        }

        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        stopForeground(true);
    }
}
