/*
 * When Delete is clicked, passes the row index chosen by the long press to
 * ScanResultActivity.uninstallItem.
 */
package com.ralsavo.sd3prj.antivirus.free.activity;

import android.view.View;

/**
 * Delete: deletes the chosen infected file.
 */
class ResultDeleteAction implements View.OnClickListener {
	private final ScanResultActivity activity;

	ResultDeleteAction(ScanResultActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		ScanResultActivity.uninstallItem(activity, activity.selectedPosition);
	}
}
