/*
 * Dismisses ScanActivity's dialog 6, the one LogHelpListener shows. dismissDialog keeps it cached,
 * so the next show reuses it.
 */
package com.ralsavo.sd3prj.antivirus.free.activity;

import android.content.DialogInterface;

/**
 * OK of the log help: closes it.
 */
class LogHelpOkListener implements DialogInterface.OnClickListener {
	private final ScanActivity activity;

	LogHelpOkListener(ScanActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.dismissDialog(6);
	}
}
