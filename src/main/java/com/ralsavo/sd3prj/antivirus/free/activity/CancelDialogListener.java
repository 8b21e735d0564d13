/*
 * Handles the button of CustomScanActivity's scan dialog with the static stopScan, the same step
 * CustomScanHandler takes when a scan ends.
 */
package com.ralsavo.sd3prj.antivirus.free.activity;

import android.content.DialogInterface;

/**
 * Cancel of the scan dialog: stops the scan.
 */
class CancelDialogListener implements DialogInterface.OnClickListener {
	private final CustomScanActivity activity;

	CancelDialogListener(CustomScanActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		CustomScanActivity.stopScan(activity);
	}
}
