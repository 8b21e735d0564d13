/*
 * Toggles the label of ScanScheduleActivity's ampmButton, which OkClickListener later reads to
 * turn the 12-hour pick into a 24-hour hour.
 */
package com.ralsavo.sd3prj.antivirus.free.activity;

import android.view.View;

import com.ralsavo.sd3prj.antivirus.free.R;

/**
 * Switches the time between AM and PM.
 */
class AmPmClickListener implements View.OnClickListener {
	private final ScanScheduleActivity activity;

	AmPmClickListener(ScanScheduleActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		// Any label other than the AM string counts as PM, so the press sets AM in that case.
		boolean am = activity.ampmButton.getText().toString().equals(activity.getString(R.string.string_am));
		activity.ampmButton.setText(am ? R.string.string_pm : R.string.string_am);
	}
}
