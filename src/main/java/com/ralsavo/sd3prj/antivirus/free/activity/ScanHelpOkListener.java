/*
 * Closes the scan help on OK by dismissing id 4, the same id ScanHelpListener shows it under.
 */
package com.ralsavo.sd3prj.antivirus.free.activity;

import android.content.DialogInterface;

/**
 * OK of the scan help: closes it.
 */
class ScanHelpOkListener implements DialogInterface.OnClickListener {
	private final ScanActivity activity;

	ScanHelpOkListener(ScanActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.dismissDialog(4);
	}
}
