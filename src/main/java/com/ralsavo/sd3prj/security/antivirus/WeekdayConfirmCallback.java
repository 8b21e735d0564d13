/*
 * Applies the weekday selection when the weekday dialog is confirmed. It saves the day flags into
 * the schedule string, reschedules the scan and refreshes the summaries, but rejects a selection
 * with no days with a toast.
 */
package com.ralsavo.sd3prj.security.antivirus;

import android.widget.Toast;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.security.device.AntivirusScheduler;
import com.ralsavo.sd3prj.security.device.PrefsHelper;
import com.ralsavo.sd3prj.security.device.ResultCallback;

import java.util.Arrays;

/**
 * Helper task for assigning the selected weekdays for scan
 */
class WeekdayConfirmCallback extends ResultCallback {
    final AntivirusSettingsFragment owner;
    final boolean[] selected;
    final String[] scheduleValues;

    WeekdayConfirmCallback(AntivirusSettingsFragment owner, boolean[] selected, String[] scheduleValues) {
        this.owner = owner;
        this.selected = selected;
        this.scheduleValues = scheduleValues;
    }

    @Override
    public void onResult(Object... data) {
        // A new boolean array is all false, so this equality test catches the case where no day is
        // selected. The stored schedule then stays unchanged.
        if (!Arrays.equals(selected, new boolean[this.selected.length])) {
            // Overwrites only the seven day flags, keeping the hour and minute in fields 7 and 8.
            for (int i = 0; i < this.selected.length; i++) {
                scheduleValues[i] = this.selected[i] ? "1" : "0";
            }
            // Assign the days data
            PrefsHelper.putString("AntivirusScanScheduleTime", Arrays.toString(scheduleValues).replace("[", "").replace("]", "").replaceAll(" ", ""), "AntivirusCategory");

            // Reschedule scheduled scan
            AntivirusScheduler.scheduleScan();

            // Update for the latest scan schedule list
            owner.refreshSummaries();
        } else {
            // The toast tells the user the selection was empty and nothing was saved.
            Toast.makeText(owner.getActivity(), R.string.general_select_empty, Toast.LENGTH_LONG).show();
        }
    }
}
