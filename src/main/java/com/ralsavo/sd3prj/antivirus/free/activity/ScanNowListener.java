package com.ralsavo.sd3prj.antivirus.free.activity;

import android.view.View;

/**
 * Scan now: asks for the scan mode (dialog 7).
 */
class ScanNowListener implements View.OnClickListener {
	private final ScanActivity activity;

	ScanNowListener(ScanActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.showDialog(7);
	}
}
