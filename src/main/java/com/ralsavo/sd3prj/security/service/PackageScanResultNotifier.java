/*
 * Handles the end of a scan of one installed package; progress and cancel states do nothing. On
 * finish it stops the engine and cancels the progress notification. For a threat, it posts a
 * notification whose tap opens the system uninstall prompt for that package. Otherwise it posts a
 * plain clean notice. Every finish stops the service.
 */
package com.ralsavo.sd3prj.security.service;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.security.device.NotificationHelper;
import com.ralsavo.sd3prj.security.engine.ScanListener;
import com.ralsavo.sd3prj.security.item.ItemScanFile;

import java.util.Locale;
import java.util.Random;

class PackageScanResultNotifier extends ScanListener {
    final AntivirusScanService service;

    PackageScanResultNotifier(AntivirusScanService service) {
        this.service = service;
    }

    @Override
    public void onProgress(int index, int threat, ItemScanFile item, ScanState state) {
        if (state == ScanState.STATE_FINISH) {
            // The engine is stopped before any notification work, including on the no-item branch
            // below.
            service.engine.stop();

            // remove progress notification
            NotificationHelper.cancelNotification(101207);

            String appName = service.getString(R.string.app_name);
            // A finish with no item shows no result, but the service is still stopped.
            if( item == null ) {
                service.stopSelf();
                return;
            }

            // show scan result
            if (threat > 0) {
                Random random = new Random();
                // A random request code in the range 0 to Integer.MAX_VALUE minus 1 gives each
                // threat its own PendingIntent and notification id. Several detections therefore
                // do not replace one another.
                int requestCode = random.nextInt(Integer.MAX_VALUE);
                String fileName = String.format(Locale.getDefault(), "%s %s", item.getAppName(), service.getString(R.string.antivirus_scan_result_single_malware));
                // Builds a URI such as package:com.example.app, which ACTION_DELETE uses to target
                // that app.
                Uri packageUri = Uri.fromParts("package", item.getPackageName(), null);
                PendingIntent pendingIntent = PendingIntent.getActivity(service, requestCode, new Intent(Intent.ACTION_DELETE, packageUri), PendingIntent.FLAG_CANCEL_CURRENT);

                NotificationHelper.showNotification(requestCode, appName, fileName, pendingIntent);
            } else {
                String fileName = String.format(Locale.getDefault(), "%s %s", item.getAppName(), service.getString(R.string.antivirus_scan_result_single_clean));
                // Clean results share the fixed code and id 101208, so a newer clean notice
                // replaces the older one. The empty intent names no target activity.
                PendingIntent pendingIntent = PendingIntent.getActivity(service, 101208, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                NotificationHelper.showNotification(101208, appName, fileName, pendingIntent);
            }

            service.stopSelf();
        }
    }
}
