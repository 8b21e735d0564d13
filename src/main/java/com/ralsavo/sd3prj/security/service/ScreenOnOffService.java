/*
 * Foreground service that keeps a ScreenOnOffReceiver registered for screen on and off broadcasts
 * while it runs. onCreate registers the receiver and enters the foreground. onDestroy unregisters
 * it and leaves the foreground.
 */
package com.ralsavo.sd3prj.security.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.ralsavo.sd3prj.security.device.NotificationHelper;
import com.ralsavo.sd3prj.security.receiver.ScreenOnOffReceiver;

public class ScreenOnOffService extends Service {
    private ScreenOnOffReceiver receiver;

    @Override
    public void onCreate() {
        super.onCreate();
        receiver = new ScreenOnOffReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        // Screen on and off broadcasts reach only receivers registered at runtime, which is why
        // the receiver is tied to this service's lifetime.
        registerReceiver(receiver, intentFilter);
        // Shares notification id 900001 with the other foreground services here.
        startForeground(900001, NotificationHelper.createServiceNotification().build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Skips unregistering when onCreate never assigned the receiver.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        stopForeground(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
