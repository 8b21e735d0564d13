package com.ralsavo.sd3prj.antivirus.free.activity;

import android.view.View;

/**
 * Uninstall: opens the system uninstall screen for the chosen app.
 */
class UninstallActionListener implements View.OnClickListener {
	private final ExclusionListActivity activity;

	UninstallActionListener(ExclusionListActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		ExclusionListActivity.uninstallItem(activity, activity.selectedPosition);
	}
}
