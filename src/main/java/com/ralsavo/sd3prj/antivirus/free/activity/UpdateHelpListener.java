/*
 * Opens the update help under dialog id 5, the id its OK listener dismisses.
 */
package com.ralsavo.sd3prj.antivirus.free.activity;

import android.view.View;

/**
 * Shows the update help (dialog 5).
 */
class UpdateHelpListener implements View.OnClickListener {
	private final ScanActivity activity;

	UpdateHelpListener(ScanActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.showDialog(5);
	}
}
