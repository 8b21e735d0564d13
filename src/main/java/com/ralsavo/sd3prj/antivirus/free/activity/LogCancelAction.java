/*
 * When cancel is chosen in the log action menu, it sets ScanLogActivity.selectedPosition to -1.
 */
package com.ralsavo.sd3prj.antivirus.free.activity;

import android.view.View;

/**
 * Cancel: no scan chosen.
 */
class LogCancelAction implements View.OnClickListener {
	private final ScanLogActivity activity;

	LogCancelAction(ScanLogActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.selectedPosition = -1;
	}
}
