/*
 * Passes the row position stored by LogLongClickListener to ScanLogActivity.deleteLog, which
 * removes that scan log.
 */
package com.ralsavo.sd3prj.antivirus.free.activity;

import android.view.View;

/**
 * Delete: deletes the chosen scan log.
 */
class LogDeleteAction implements View.OnClickListener {
	private final ScanLogActivity activity;

	LogDeleteAction(ScanLogActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		ScanLogActivity.deleteLog(activity, activity.selectedPosition);
	}
}
