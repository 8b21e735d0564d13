/*
 * Downloads new scan signatures in the background. onStartCommand confirms a valid license,
 * through a network check when none is cached. checkLicenseAndUpdate then verifies the
 * malware-scan feature, and startUpdate records the check time, posts a progress notification,
 * runs a SignatureLoadTask and schedules the next update. onUpdateResult ends the path: it swaps
 * the progress notification for a result message and stops the service, whose onDestroy cancels
 * any tasks still held.
 */
package com.ralsavo.sd3prj.security.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.security.credential.License;
import com.ralsavo.sd3prj.security.credential.NetworkCheckTask;
import com.ralsavo.sd3prj.security.device.AntivirusScheduler;
import com.ralsavo.sd3prj.security.device.DeviceUtils;
import com.ralsavo.sd3prj.security.device.NotificationHelper;
import com.ralsavo.sd3prj.security.device.PrefsHelper;
import com.ralsavo.sd3prj.security.engine.ScanCallback;
import com.ralsavo.sd3prj.security.engine.SignatureLoadTask;
import timber.log.Timber;
public class AntivirusUpdateService extends Service {
    static int lastProgress;

    private SignatureLoadTask updateTask;
    private NetworkCheckTask licenseTask;
    /**
     * Package-visible so the progress listener given this service can update the same builder.
     */
    NotificationCompat.Builder updateNotification;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (updateTask != null) {
            updateTask.cancel(true);
            updateTask = null;
        }

        if (licenseTask != null) {
            licenseTask.cancel(true);
            licenseTask = null;
        }

        NotificationHelper.cancelNotification(101210);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final License license = License.getLicense();
        if (license == null || license.isExpired()) {
            licenseTask = new NetworkCheckTask(new AntivirusUpdateCallback(this));
            licenseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            checkLicenseAndUpdate();
        }
        // The redelivered intent is not read; a restart simply runs the license check and update
        // again.
        return START_REDELIVER_INTENT;
    }

    final void checkLicenseAndUpdate() {
        final License license = License.getLicense();
        // Reads the license anew rather than relying on onStartCommand, so it gives the same
        // answer whichever path reached it.
        if (license == null || license.isExpired() || !license.isServiceAvailable(License.LicenseFeature.SCAN_MOBILE_MALWARE)) {
            Timber.d("Error: License is expired");
            return;
        }

        startUpdate();
    }

    private void startUpdate() {
        //Save last update check time
        PrefsHelper.putString("AntivirusScanUpdateLastCheck", DeviceUtils.formatTimestamp(System.currentTimeMillis()), "AntivirusCategory");

        // Clearing 101211 too removes the previous result message before a new download starts.
        NotificationHelper.cancelNotification(101210);
        NotificationHelper.cancelNotification(101211);
        final PendingIntent contentIntent = PendingIntent.getActivity(this, 101210, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        updateNotification = NotificationHelper.createNotification(getString(R.string.app_name),
                getString(R.string.antivirus_scan_update_status_download), contentIntent);
        NotificationHelper.postNotification(101210, updateNotification);

        updateTask = new SignatureLoadTask(new UpdateProgressListener(this));
        updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Booked right after the task is launched rather than after it succeeds, so the next
        // update is scheduled even if this one fails.
        AntivirusScheduler.scheduleUpdate();
    }

    final void onUpdateResult(ScanCallback.ScanState state) {
        NotificationHelper.cancelNotification(101210);
        // Tapping a result opens the app's launch activity; request code 101211 matches the result
        // notification id.
        final PendingIntent contentIntent = PendingIntent.getActivity(this, 101211,
                getPackageManager().getLaunchIntentForPackage(getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT);
        // States other than the three listed show no result message, but the progress notification
        // is still removed and the service still stops.
        switch (state) {
            case STATE_SUCCESS:
                NotificationHelper.showNotification(101211,
                        getString(R.string.app_name), getString(R.string.antivirus_scan_update_result_finish), contentIntent);
                break;

            case STATE_FAILED:
                NotificationHelper.showNotification(101211,
                        getString(R.string.app_name), getString(R.string.antivirus_scan_update_result_fail), contentIntent);
                break;

            case STATE_NO_NEED:
                NotificationHelper.showNotification(101211,
                        getString(R.string.app_name), getString(R.string.antivirus_scan_update_result_noneed), contentIntent);
                break;
        }

        // Stopping the service runs onDestroy, which cancels the tasks and notification.
        stopSelf();
    }
}
