package com.ralsavo.sd3prj.antivirus.free.activity;

import android.view.View;

/**
 * Exclude: puts the chosen app on the exclusion list.
 */
class ExcludeAction implements View.OnClickListener {
	private final ScanResultActivity activity;

	ExcludeAction(ScanResultActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		ScanResultActivity.excludeItem(activity, activity.selectedPosition);
	}
}
