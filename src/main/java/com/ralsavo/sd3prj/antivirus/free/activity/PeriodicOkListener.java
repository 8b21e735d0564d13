/*
 * Saves the weekday choice into the stored ScheduleTime string and keeps its hour and minute. It
 * then refreshes the weekday display, but it does not touch the alarm.
 */
package com.ralsavo.sd3prj.antivirus.free.activity;

import android.content.DialogInterface;

import com.ralsavo.sd3prj.antivirus.free.util.PreferenceHelper;

/**
 * OK of the weekday choice: stores the ticked days with the stored time and shows them.
 */
class PeriodicOkListener implements DialogInterface.OnClickListener {
	private final ScanScheduleActivity activity;

	PeriodicOkListener(ScanScheduleActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		// Fields 0-6 are day flags and fields 7-8 are hour and minute. With nothing stored, the
		// default string gives hour 0 and minute 0.
		String[] stored = PreferenceHelper.getString(activity.getApplicationContext(), "ScheduleTime",
				"0,0,0,0,0,0,0,0,0", "ScanState").split(",");
		StringBuilder schedule = new StringBuilder();
		for (int i = 0; i < 7; i++) {
			schedule.append(ScanScheduleActivity.repeatDays[i] ? "1," : "0,");
		}
		// For example, flags 1,0,0,0,0,0,0 with a stored hour of 21 and minute of 30 give
		// 1,0,0,0,0,0,0,21,30.
		PreferenceHelper.putString(activity.getApplicationContext(), "ScheduleTime",
				schedule.toString() + stored[7] + "," + stored[8], "ScanState");
		WeekChoiceListener.showRepeatDays(activity);
	}
}
