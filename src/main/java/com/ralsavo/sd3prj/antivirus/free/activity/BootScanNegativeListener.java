/*
 * Declines the boot scan by marking it handled with BootScanActivity.setScanDone, then finishes
 * the activity without starting MonitorService.
 */
package com.ralsavo.sd3prj.antivirus.free.activity;

import android.content.DialogInterface;

/**
 * Cancel of the confirm: no boot scan.
 */
class BootScanNegativeListener implements DialogInterface.OnClickListener {
	private final BootScanActivity activity;

	BootScanNegativeListener(BootScanActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		BootScanActivity.setScanDone();
		activity.finish();
	}
}
