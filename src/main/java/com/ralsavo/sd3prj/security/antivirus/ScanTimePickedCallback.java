/*
 * Receives the hour and minute picked in the schedule time dialog, writes them into the shared
 * schedule array, saves it, reschedules the scan and refreshes the settings summaries.
 */
package com.ralsavo.sd3prj.security.antivirus;

import com.ralsavo.sd3prj.security.device.AntivirusScheduler;
import com.ralsavo.sd3prj.security.device.PrefsHelper;
import com.ralsavo.sd3prj.security.device.ResultCallback;

import java.util.Arrays;

import timber.log.Timber;
/**
 * Helper for assigning the selected scan time
 */
class ScanTimePickedCallback extends ResultCallback {
    final AntivirusSettingsFragment owner;
    /**
     * This is the same array loadScheduleSettings returned, with seven day flags then hour and
     * minute, and it is changed in place.
     */
    final String[] scheduleValues;

    ScanTimePickedCallback(AntivirusSettingsFragment owner, String[] scheduleValues) {
        this.owner = owner;
        this.scheduleValues = scheduleValues;
    }

    @Override
    public void onResult(Object... data) {
        Timber.d("Result:  Hour = %d, Minute = %d", Integer.parseInt(String.valueOf(data[0])), Integer.parseInt(String.valueOf(data[1])));
        // data[0] is the hour and data[1] the minute, so they replace fields 7 and 8.
        scheduleValues[7] = String.valueOf(data[0]);
        scheduleValues[8] = String.valueOf(data[1]);

        // Assign the time data
        PrefsHelper.putString("AntivirusScanScheduleTime", Arrays.toString(scheduleValues).replace("[", "").replace("]", "").replaceAll(" ", ""), "AntivirusCategory");

        // Reschedule scheduled scan
        AntivirusScheduler.scheduleScan();

        // Update for the latest scan schedule list
        owner.refreshSummaries();
    }
}
