/*
 * Reloads the list by starting a new LoadExclusionTask that reports to the activity's loadHandler,
 * which then redraws the list.
 */
package com.ralsavo.sd3prj.antivirus.free.activity;

/**
 * Reloads an exclusion list screen.
 */
class ExclusionHelper {
	private final ExclusionListActivity activity;

	ExclusionHelper(ExclusionListActivity activity) {
		this.activity = activity;
	}

	void refresh() {
		new LoadExclusionTask(activity, activity.loadHandler).start();
	}
}
