package com.ralsavo.sd3prj.antivirus.free.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on the repeat line opens the weekday choice (dialog 1) with the days now set.
 */
class WeekItemClickListener implements AdapterView.OnItemClickListener {
	private final ScanScheduleActivity activity;

	WeekItemClickListener(ScanScheduleActivity activity) {
		this.activity = activity;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.removeDialog(1);
		activity.showDialog(1);
	}
}
