package com.ralsavo.sd3prj.antivirus.free.activity;

import android.view.View;

/**
 * Detail: opens the findings of the chosen scan.
 */
class LogDetailAction implements View.OnClickListener {
	private final ScanLogActivity activity;

	LogDetailAction(ScanLogActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		ScanLogActivity.showLogDetail(activity, activity.selectedPosition);
	}
}
