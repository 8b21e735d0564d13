/*
 * Resets the scan schedule by cancelling the alarm and then overwriting the stored schedule. It
 * then refreshes the summary text and the weekday display.
 */
package com.ralsavo.sd3prj.antivirus.free.activity;

import android.view.View;

import com.ralsavo.sd3prj.antivirus.free.util.PreferenceHelper;

/**
 * Clear: cancels the alarm and forgets the schedule.
 */
class ClearClickListener implements View.OnClickListener {
	private final ScanScheduleActivity activity;

	ClearClickListener(ScanScheduleActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.cancelAlarm();
		// The nine zero fields keep the stored layout of seven day flags, hour and minute, so
		// PeriodicOkListener can still index fields 7 and 8.
		PreferenceHelper.putString(activity.getApplicationContext(), "ScheduleTime", "0,0,0,0,0,0,0,0,0", "ScanState");
		activity.scheduleTimeText.setText(activity.getScheduleSummary());
		WeekChoiceListener.showRepeatDays(activity);
	}
}
