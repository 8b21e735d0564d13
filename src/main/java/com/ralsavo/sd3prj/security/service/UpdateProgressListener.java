/*
 * Relays antivirus update progress from the engine to AntivirusUpdateService. Ongoing states
 * refresh the update notification at multiples of five, skipping repeated values through the
 * service's static lastProgress. Any other state goes to the service's onUpdateResult.
 */
package com.ralsavo.sd3prj.security.service;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.security.device.NotificationHelper;
import com.ralsavo.sd3prj.security.engine.ScanCallback;

import java.util.Locale;

class UpdateProgressListener extends ScanCallback {
    final AntivirusUpdateService service;

    UpdateProgressListener(AntivirusUpdateService service) {
        this.service = service;
    }

    @Override
    public void reportState(int progress, ScanState state) {
        // A repeat of the last value is dropped. For example, the sequence 10, 10, 11 posts once
        // for the first 10 and never for 11.
        if (state == ScanCallback.ScanState.STATE_ONGOING && progress != AntivirusUpdateService.lastProgress) {
            if (progress % 5 == 0) {
                // The text is the download label followed directly by the number, with no
                // separator added here.
                String descText = String.format(Locale.getDefault(), "%s%d", service.getString(R.string.antivirus_scan_update_status_download), progress);

                // show progress to status bar and notification panel
                service.updateNotification.setContentText(descText);
                // remove sound
                service.updateNotification.setSound(null);
                NotificationHelper.postNotification(101210, service.updateNotification);
            }
            // Stored for every new ongoing value, not only the ones that were posted, so the
            // comparison above sees the previous report.
            AntivirusUpdateService.lastProgress = progress;
        } else if (state != ScanCallback.ScanState.STATE_ONGOING){
            // antivirus update received
            service.onUpdateResult(state);
        }
    }
}
