/*
 * Opens the scan help under dialog id 4, the id its OK listener dismisses.
 */
package com.ralsavo.sd3prj.antivirus.free.activity;

import android.view.View;

/**
 * Shows the scan help (dialog 4).
 */
class ScanHelpListener implements View.OnClickListener {
	private final ScanActivity activity;

	ScanHelpListener(ScanActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.showDialog(4);
	}
}
