/*
 * Foreground service that listens for app installs and updates while it runs. onCreate registers a
 * PackageStatusReceiver for package added and replaced broadcasts, then enters the foreground.
 * onDestroy unregisters the receiver and leaves the foreground.
 */
package com.ralsavo.sd3prj.security.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.ralsavo.sd3prj.security.device.NotificationHelper;
import com.ralsavo.sd3prj.security.receiver.PackageStatusReceiver;

public class PackageStatusService extends Service {
    private PackageStatusReceiver receiver;

    @Override
    public void onCreate() {
        super.onCreate();
        receiver = new PackageStatusReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        intentFilter.addDataScheme("package"); // required if adding Intent.PACKAGE_***
        registerReceiver(receiver, intentFilter);
        // Uses the same notification id, 900001, as the other foreground services here, so they
        // post to one notification id.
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
