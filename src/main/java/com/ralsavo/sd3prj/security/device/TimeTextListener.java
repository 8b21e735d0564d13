/*
 * Reads the label strings through owner.owner.activity and writes to owner.timeView, so both must
 * be set before the picker reports a time.
 */
package com.ralsavo.sd3prj.security.device;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.ralsavo.sd3prj.antivirus.free.R;

import timber.log.Timber;
import java.util.Locale;

/**
 * Shows the picked time in 12-hour form with an AM/PM label.
 */
class TimeTextListener implements TimePickerDialog.OnTimeSetListener {
    final TimeClickListener owner;

    TimeTextListener(TimeClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        Timber.i("Result: From = %d:%d", hourOfDay, minute);
        String time;
        // Hours 12 and above take the PM label, and only hours above 12 are reduced; for example,
        // 15:05 gives 3:05 with PM and 12:30 stays 12:30 with PM.
        if (hourOfDay >= 12) {
            time = this.owner.owner.activity.getString(R.string.time_pm);
        } else {
            time = this.owner.owner.activity.getString(R.string.time_am);
        }
        if (hourOfDay > 12) {
            hourOfDay -= 12;
        }
        time = String.format(Locale.getDefault(), "%1$d:%2$02d %3$s", hourOfDay, minute, time);
        this.owner.timeView.setText(time);
    }
}
