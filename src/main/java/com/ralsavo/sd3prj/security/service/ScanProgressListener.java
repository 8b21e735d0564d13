/*
 * Drives the notification for a multi-file scan. During the scan it counts progress callbacks and,
 * on every fifth, refreshes the service's shared progress notification with the current app or
 * file name. On finish it stops the engine and replaces the progress notification with a summary
 * that opens the app's launch activity, then stops the service. Cancel callbacks are ignored.
 */
package com.ralsavo.sd3prj.security.service;

import android.app.PendingIntent;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.security.device.NotificationHelper;
import com.ralsavo.sd3prj.security.engine.ScanListener;
import com.ralsavo.sd3prj.security.item.ItemScanFile;

import java.util.Locale;

class ScanProgressListener extends ScanListener {
    final AntivirusScanService service;
    /**
     * Counts every callback that is neither finish nor cancel, for the listener's whole lifetime.
     * It is never reset.
     */
    private int progressCount = 0;

    ScanProgressListener(AntivirusScanService service) {
        this.service = service;
    }

    @Override
    public void onProgress(int index, int threat, ItemScanFile item, ScanState state) {
        if (state == ScanState.STATE_FINISH) {
            service.engine.stop();

            // cancel file notification
            NotificationHelper.cancelNotification(101202);

            String appName = service.getString(R.string.app_name);
            String detail;
            if (threat > 0) {
                // The threat count fills the placeholder in the multiple-malware string. For
                // example, 3 threats give the category label, a colon, and that string with 3.
                detail = String.format(Locale.getDefault(), "%s: %s", service.getString(R.string.antivirus_scan_settings_category_scheduled_scan), String.format(Locale.getDefault(), service.getString(R.string.antivirus_scan_result_multiple_malware), threat));
            } else {
                detail = String.format(Locale.getDefault(), "%s: %s", service.getString(R.string.antivirus_scan_settings_category_scheduled_scan), service.getString(R.string.antivirus_scan_result_multiple_clean));
            }

            // show scan result to notification
            PendingIntent pendingIntent = PendingIntent.getActivity(service, 101203, service.getPackageManager().getLaunchIntentForPackage(service.getPackageName()), PendingIntent.FLAG_CANCEL_CURRENT);
            NotificationHelper.showNotification(101203, appName, detail, pendingIntent);

            // Stopping the service runs onDestroy, which cleans up.
            service.stopSelf();
        } else if (state != ScanState.STATE_CANCEL) {
            progressCount += 1;
            // Throttles updates to one in five. For example, callbacks 5, 10 and 15 post, while 1
            // through 4 do not.
            if (progressCount % 5 == 0) {
                // The item is read without a null check, so every progress callback must carry
                // one. Packages show their app name and other files show their file name.
                if (item.getFileType() == ItemScanFile.FileType.TYPE_PACKAGE) {
                    service.scanNotification.setContentText(item.getAppName());
                } else {
                    service.scanNotification.setContentText(item.getFileName());
                }
                // remove sound
                service.scanNotification.setSound(null);
                // Reposts under 101202, the id cancelled at finish, so each update replaces the
                // previous text in place.
                NotificationHelper.postNotification(101202, service.scanNotification);
            }
        }
    }
}
