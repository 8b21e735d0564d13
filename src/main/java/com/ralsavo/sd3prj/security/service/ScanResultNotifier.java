/*
 * Reports the outcome of a single-file scan and ignores states other than finish. On finish it
 * stops the engine and cancels the progress notification. For a threat, it posts a notification
 * whose tap opens FileDeleteActivity with the file's path, name and type. Otherwise it posts a
 * clean notice under a fixed id. The service stops after every finish.
 */
package com.ralsavo.sd3prj.security.service;

import android.app.PendingIntent;
import android.content.Intent;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.security.activity.FileDeleteActivity;
import com.ralsavo.sd3prj.security.device.NotificationHelper;
import com.ralsavo.sd3prj.security.engine.ScanListener;
import com.ralsavo.sd3prj.security.item.ItemScanFile;

import java.util.Locale;
import java.util.Random;

/**
 * Result scan listener
 */
class ScanResultNotifier extends ScanListener {
    final AntivirusScanService service;

    ScanResultNotifier(AntivirusScanService service) {
        this.service = service;
    }

    @Override
    public void onProgress(int index, int threat, ItemScanFile item, ScanState state) {
        if (state == ScanState.STATE_FINISH) {
            service.engine.stop();

            // remove progress notification
            NotificationHelper.cancelNotification(101205);

            String appName = service.getString(R.string.app_name);
            // A finish with no item shows no result, but the progress notification is still
            // cancelled and the service stopped.
            if( item == null ) {
                service.stopSelf();
                return;
            }

            // show scan result
            if (threat > 0) {
                Random random = new Random();
                // A random code in the range 0 to Integer.MAX_VALUE minus 1 keeps each threat
                // separate, so two infected files give two notifications, each with its own
                // extras.
                int requestCode = random.nextInt(Integer.MAX_VALUE);
                String fileName = String.format(Locale.getDefault(), "%s %s", item.getFileName(), service.getString(R.string.antivirus_scan_result_single_malware));
                Intent intent = new Intent(service, FileDeleteActivity.class);
                intent.putExtra("filePath", item.getPath());
                intent.putExtra("fileName", item.getFileName());
                // The type is sent as the enum's toString text, so FileDeleteActivity must parse
                // that same form.
                intent.putExtra("fileType", item.getFileType().toString());
                // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with this code, so the
                // extras set above are the ones delivered.
                PendingIntent pendingIntent = PendingIntent.getActivity(service, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);

                NotificationHelper.showNotification(requestCode, appName, fileName, pendingIntent);

            } else {
                String fileName = String.format(Locale.getDefault(), "%s %s", item.getFileName(), service.getString(R.string.antivirus_scan_result_single_clean));
                // Clean results reuse code and id 101206, so each one replaces the previous clean
                // notice. The empty intent names no target activity.
                PendingIntent pendingIntent = PendingIntent.getActivity(service, 101206, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                NotificationHelper.showNotification(101206, appName, fileName, pendingIntent);
            }

            // finish service
            service.stopSelf();
        }
    }
}
