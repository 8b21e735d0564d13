package com.ralsavo.sd3prj.antivirus.free.activity;

import android.os.CountDownTimer;

/**
 * Counts ten seconds down on the boot-scan dialog, then asks to confirm the boot scan (dialog 1).
 */
class BootScanTimer extends CountDownTimer {
	private final BootScanActivity activity;

	BootScanTimer(BootScanActivity activity) {
		super(10000, 1000);
		this.activity = activity;
	}

	@Override
	public void onTick(long millisUntilFinished) {
	}

	@Override
	public void onFinish() {
		activity.removeDialog(BootScanActivity.DIALOG_BOOT_SCAN_COUNT_DOWN);
		activity.showDialog(BootScanActivity.DIALOG_BOOT_SCAN);
	}
}
