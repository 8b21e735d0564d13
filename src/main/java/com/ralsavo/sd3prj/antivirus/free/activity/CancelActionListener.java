/*
 * When the action menu's cancel choice is picked, it resets ExclusionListActivity.selectedPosition
 * to -1, so no row stays chosen.
 */
package com.ralsavo.sd3prj.antivirus.free.activity;

import android.view.View;

/**
 * Cancel: no app chosen.
 */
class CancelActionListener implements View.OnClickListener {
	private final ExclusionListActivity activity;

	CancelActionListener(ExclusionListActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.selectedPosition = -1;
	}
}
