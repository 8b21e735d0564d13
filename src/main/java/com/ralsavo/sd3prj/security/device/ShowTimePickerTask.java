/*
 * Runnable that creates a TimePickerDialog in 12-hour mode at the given hour and minute, keeps it
 * in DialogHelper.dialog, makes it non-cancelable and shows it. The picked time reaches the
 * callback through TimeSetForwarder, and since it shows a dialog it must run on the UI thread.
 */
package com.ralsavo.sd3prj.security.device;

import android.app.Activity;
import android.app.TimePickerDialog;

final class ShowTimePickerTask implements Runnable {
    final Activity activity;
    final ResultCallback callback;
    final int hour;
    final int minute;

    ShowTimePickerTask(Activity activity, ResultCallback callback, int hour, int minute) {
        this.activity = activity;
        this.callback = callback;
        this.hour = hour;
        this.minute = minute;
    }

    @Override
    public void run() {
        DialogHelper.dialog = new TimePickerDialog(this.activity, new TimeSetForwarder(this), this.hour, this.minute, false);
        DialogHelper.dialog.setTitle("");
        DialogHelper.dialog.setCancelable(false);
        DialogHelper.dialog.show();
    }
}
