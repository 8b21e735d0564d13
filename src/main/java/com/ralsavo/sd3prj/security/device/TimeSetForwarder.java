/*
 * Forwards the picked hour (0 to 23) and minute to the owning task's callback as two boxed
 * Integers, and does nothing when that callback is null.
 */
package com.ralsavo.sd3prj.security.device;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

class TimeSetForwarder implements TimePickerDialog.OnTimeSetListener {
    final ShowTimePickerTask task;

    TimeSetForwarder(ShowTimePickerTask task) {
        this.task = task;
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        ResultCallback callback = this.task.callback;
        if (callback != null) {
            callback.onResult(hour, minute);
        }
    }
}
