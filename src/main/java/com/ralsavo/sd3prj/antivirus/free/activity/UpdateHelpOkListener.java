/*
 * Closes the update help on OK by dismissing id 5, the same id UpdateHelpListener shows it under.
 */
package com.ralsavo.sd3prj.antivirus.free.activity;

import android.content.DialogInterface;

/**
 * OK of the update help: closes it.
 */
class UpdateHelpOkListener implements DialogInterface.OnClickListener {
	private final ScanActivity activity;

	UpdateHelpOkListener(ScanActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.dismissDialog(5);
	}
}
