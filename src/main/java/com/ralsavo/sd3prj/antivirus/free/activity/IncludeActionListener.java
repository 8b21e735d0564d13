package com.ralsavo.sd3prj.antivirus.free.activity;

import android.view.View;

/**
 * Include: takes the chosen app off the exclusion list.
 */
class IncludeActionListener implements View.OnClickListener {
	private final ExclusionListActivity activity;

	IncludeActionListener(ExclusionListActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		ExclusionListActivity.includeItem(activity, activity.selectedPosition);
	}
}
