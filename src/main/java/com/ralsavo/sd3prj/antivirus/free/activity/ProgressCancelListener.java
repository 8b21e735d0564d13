package com.ralsavo.sd3prj.antivirus.free.activity;

import android.content.DialogInterface;

/**
 * Cancel of the scan progress dialog: stops the scan.
 */
class ProgressCancelListener implements DialogInterface.OnClickListener {
	private final ScanActivity activity;

	ProgressCancelListener(ScanActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		ScanActivity.cancelScan(activity);
	}
}
