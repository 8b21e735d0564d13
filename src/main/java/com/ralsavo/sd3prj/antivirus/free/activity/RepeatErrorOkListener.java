/*
 * Closes the weekday error dialog on OK by dismissing id 2, which must match the id the schedule
 * screen shows it under.
 */
package com.ralsavo.sd3prj.antivirus.free.activity;

import android.content.DialogInterface;

/**
 * OK of the "no weekday" error: closes it.
 */
class RepeatErrorOkListener implements DialogInterface.OnClickListener {
	private final ScanScheduleActivity activity;

	RepeatErrorOkListener(ScanScheduleActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.dismissDialog(2);
	}
}
