/*
 * When its cancel button is pressed, it finishes CustomScanActivity and returns to whatever screen
 * opened the storage browser.
 */
package com.ralsavo.sd3prj.antivirus.free.activity;

import android.view.View;

/**
 * Cancel: leaves the browser.
 */
class CancelClickListener implements View.OnClickListener {
	private final CustomScanActivity activity;

	CancelClickListener(CustomScanActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.finish();
	}
}
