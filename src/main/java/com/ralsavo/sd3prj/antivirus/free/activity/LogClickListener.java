/*
 * From the main scan screen, it opens ScanLogActivity with an explicit intent, and ScanActivity
 * stays below it on the back stack.
 */
package com.ralsavo.sd3prj.antivirus.free.activity;

import android.content.Intent;
import android.view.View;

/**
 * Log: opens the scan history.
 */
class LogClickListener implements View.OnClickListener {
	private final ScanActivity activity;

	LogClickListener(ScanActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		Intent intent = new Intent();
		intent.setClass(activity, ScanLogActivity.class);
		activity.startActivity(intent);
	}
}
