/*
 * Opens managed dialog 6 on ScanActivity, the same id that LogHelpOkListener dismisses when OK is
 * pressed.
 */
package com.ralsavo.sd3prj.antivirus.free.activity;

import android.view.View;

/**
 * Shows the log help (dialog 6).
 */
class LogHelpListener implements View.OnClickListener {
	private final ScanActivity activity;

	LogHelpListener(ScanActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.showDialog(6);
	}
}
