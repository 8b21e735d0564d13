/*
 * Records each checkbox tap in the weekday dialog into an array shared with
 * WeekdayConfirmCallback, which reads it when the dialog is confirmed.
 */
package com.ralsavo.sd3prj.security.antivirus;

import android.content.DialogInterface;

/**
 * Listener for notifying weekday selection changes
 */
class WeekdayChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    final AntivirusSettingsFragment owner;
    final boolean[] checked;

    WeekdayChoiceListener(AntivirusSettingsFragment owner, boolean[] checked) {
        this.owner = owner;
        this.checked = checked;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // which is the day's index in weekNames order, the same index as the day's schedule field.
        checked[which] = isChecked;
    }
}
