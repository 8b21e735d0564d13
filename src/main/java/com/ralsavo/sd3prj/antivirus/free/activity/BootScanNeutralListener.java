package com.ralsavo.sd3prj.antivirus.free.activity;

import android.content.DialogInterface;

/**
 * Cancel of the countdown: stops it; no boot scan.
 */
class BootScanNeutralListener implements DialogInterface.OnClickListener {
	private final BootScanActivity activity;

	BootScanNeutralListener(BootScanActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		// The countdown is stopped first, because a running timer would still swap in the confirm
		// dialog when it ends.
		activity.countDownTimer.cancel();
		BootScanActivity.setScanDone();
		activity.finish();
	}
}
