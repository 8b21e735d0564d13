package com.ralsavo.sd3prj.security.device;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.TextView;

/**
 * Opens a 12-hour time picker at the time a schedule dialog's time text shows; the picked time is
 * written back to that text.
 */
class TimeClickListener implements View.OnClickListener {
    final ScheduleDialogTask owner;
    final TextView timeView;

    TimeClickListener(ScheduleDialogTask owner, TextView timeView) {
        this.owner = owner;
        this.timeView = timeView;
    }

    @Override
    public void onClick(View v) {
        int minutes = owner.toMinutes(timeView);
        new TimePickerDialog(owner.activity, new TimeTextListener(this), minutes / 60, minutes % 60, false).show();
    }
}
