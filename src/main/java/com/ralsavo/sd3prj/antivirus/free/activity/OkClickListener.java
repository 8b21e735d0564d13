package com.ralsavo.sd3prj.antivirus.free.activity;

import android.view.View;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.antivirus.free.util.PreferenceHelper;

/**
 * OK: with a time (hour 1-12, minute 0-59) and at least one weekday, stores "ScheduleTime" (seven day
 * flags, hour 0-23, minute) and sets the alarm; otherwise shows error dialog 3 (time) or 2 (repeat).
 */
class OkClickListener implements View.OnClickListener {
	private final ScanScheduleActivity activity;

	OkClickListener(ScanScheduleActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		int hour = activity.hourPicker.getValue();
		int minute = activity.minutePicker.getValue();
		if (hour < 1 || hour > 12 || minute < 0 || minute > 59) {
			activity.showDialog(3);
			return;
		}
		StringBuilder schedule = new StringBuilder();
		boolean repeat = false;
		for (int i = 0; i < 7; i++) {
			schedule.append(ScanScheduleActivity.repeatDays[i] ? "1," : "0,");
			repeat |= ScanScheduleActivity.repeatDays[i];
		}
		if (!repeat) {
			activity.showDialog(2);
			return;
		}
		boolean pm = activity.ampmButton.getText().toString().equals(activity.getString(R.string.string_pm));
		hour = hour % 12 + (pm ? 12 : 0);
		PreferenceHelper.putString(activity.getApplicationContext(), "ScheduleTime", schedule.toString() + hour + "," + minute, "ScanState");
		activity.setAlarm(hour, minute);
		activity.scheduleTimeText.setText(activity.getScheduleSummary());
	}
}
