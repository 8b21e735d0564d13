package com.ralsavo.sd3prj.antivirus.free.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Moves the scan progress bar: arg1 files scanned of arg2.
 */
class ProgressHandler extends Handler {
	private final ScanActivity activity;

	ProgressHandler(ScanActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (activity.scanProgressDialog != null) {
			activity.scanProgressDialog.setMax(msg.arg2);
			activity.scanProgressDialog.setProgress(msg.arg1);
		}
	}
}
