/*
 * Finishes ScanScheduleActivity on its exit button and leaves the stored schedule and the alarm
 * untouched.
 */
package com.ralsavo.sd3prj.antivirus.free.activity;

import android.view.View;

/**
 * Exit: leaves the schedule screen.
 */
class ExitClickListener implements View.OnClickListener {
	private final ScanScheduleActivity activity;

	ExitClickListener(ScanScheduleActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.finish();
	}
}
