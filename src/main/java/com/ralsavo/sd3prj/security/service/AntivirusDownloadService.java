/*
 * Foreground service that keeps two folder observers alive for its lifetime, one on the public
 * Downloads directory and one on a fixed external SD card path. onCreate starts both observers and
 * onDestroy stops them.
 */
package com.ralsavo.sd3prj.security.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.ralsavo.sd3prj.security.device.NotificationHelper;

public class AntivirusDownloadService extends Service {
    private DownloadFolderObserver downloadObserver;
    private DownloadFolderObserver sdCardObserver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The observers are held in fields because a FileObserver stops delivering events once it
        // is garbage collected.
        downloadObserver = new DownloadFolderObserver(this, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
        downloadObserver.startWatching();
        sdCardObserver = new DownloadFolderObserver(this, "/storage/extSdCard/Download");
        sdCardObserver.startWatching();

        final Notification notification = NotificationHelper.createServiceNotification().build();
        startForeground(900001, notification);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (downloadObserver != null) {
            downloadObserver.stopWatching();
            downloadObserver = null;
        }

        if (sdCardObserver != null) {
            sdCardObserver.stopWatching();
            sdCardObserver = null;
        }

        stopForeground(true);
    }
}
