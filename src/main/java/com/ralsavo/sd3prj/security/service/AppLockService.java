/*
 * Foreground service that keeps one ForegroundAppMonitor running on the thread pool and opens
 * AppLockActivity when asked to lock a package. Each start command replaces the running monitor,
 * and START_STICKY lets the system recreate the service after it is killed. onDestroy cancels the
 * monitor. The license and the app-lock feature are checked at each lock attempt, not at start.
 */
package com.ralsavo.sd3prj.security.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.ralsavo.sd3prj.security.activity.AppLockActivity;
import com.ralsavo.sd3prj.security.g.ForegroundAppMonitor;
import com.ralsavo.sd3prj.security.credential.License;
import com.ralsavo.sd3prj.security.device.NotificationHelper;
import timber.log.Timber;
public class AppLockService extends Service {
    private ForegroundAppMonitor lockTask;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        final Notification notification = NotificationHelper.createServiceNotification().build();
        // Done in onCreate so it runs soon after startForegroundService, which AppLockRestoreTask
        // uses on Android O and later.
        startForeground(900001, notification);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        startLockTask();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelLockTask();
        stopForeground(true);
    }

    public void cancelLockTask() {
        if (lockTask != null) {
            lockTask.cancel(true);
            lockTask = null;
        }
    }

    public void startLockTask() {
        // Cancelling first keeps only one monitor referenced even when onStartCommand runs
        // repeatedly.
        cancelLockTask();
        lockTask = new ForegroundAppMonitor(new AppLockCallback(this));
        lockTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    final void launchLockScreen(String topPackage) {
        final License license = License.getLicense();
        if (license == null || license.isExpired() || !license.isServiceAvailable(License.LicenseFeature.APP_LOCK)) {
            Timber.d("Error: License is expired");
            return;
        }

        //launch lock screen
        final Intent lockIntent = new Intent(AppLockService.this, AppLockActivity.class);
        lockIntent.putExtra("packageName", topPackage);
        // NEW_TASK is needed to start an activity from a service context; EXCLUDE_FROM_RECENTS
        // keeps the lock screen out of the recents list.
        lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(lockIntent);
    }
}
