/*
 * Starts AntivirusScanService for an install scan of the package named in each received
 * broadcast's data.
 */
package com.ralsavo.sd3prj.security.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralsavo.sd3prj.security.service.AntivirusScanService;
import timber.log.Timber;
/**
 * Registered by PackageStatusService: a newly added or replaced package is handed to
 * AntivirusScanService for an install scan.
 */
public class PackageStatusReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getData() == null) {
            return;
        }

        // The data is a package URI, so "package:com.example.app" gives "com.example.app".
        final String packageName = intent.getData().getSchemeSpecificPart();
        Timber.d("Status: %s = %s", intent.getAction(), packageName);
        final Intent scanIntent = new Intent(context, AntivirusScanService.class);
        // The scan type is sent as its enum ordinal, so the service must map it back by ScanType
        // order.
        scanIntent.putExtra("scanType", AntivirusScanService.ScanType.TYPE_INSTALL.ordinal());
        scanIntent.putExtra("scanPackageName", packageName);
        context.startService(scanIntent);
    }
}
