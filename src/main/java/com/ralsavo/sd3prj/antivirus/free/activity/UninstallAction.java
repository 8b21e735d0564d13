package com.ralsavo.sd3prj.antivirus.free.activity;

import android.view.View;

/**
 * Uninstall: opens the system uninstall screen for the chosen app.
 */
class UninstallAction implements View.OnClickListener {
	private final ScanResultActivity activity;

	UninstallAction(ScanResultActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		ScanResultActivity.uninstallItem(activity, activity.selectedPosition);
	}
}
