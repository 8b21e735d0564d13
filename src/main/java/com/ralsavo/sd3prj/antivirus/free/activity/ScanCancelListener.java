package com.ralsavo.sd3prj.antivirus.free.activity;

import android.content.DialogInterface;

/**
 * Cancel of the scan dialog: stops the scan.
 */
class ScanCancelListener implements DialogInterface.OnClickListener {
	private final ScanActivity activity;

	ScanCancelListener(ScanActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		ScanActivity.cancelScan(activity);
	}
}
