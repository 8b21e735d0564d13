package com.ralsavo.sd3prj.antivirus.free.activity;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralsavo.sd3prj.antivirus.free.R;

/**
 * Ticks and unticks the weekdays of dialog 1 (index 0 is Monday).
 */
class WeekChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
	private final ScanScheduleActivity activity;

	WeekChoiceListener(ScanScheduleActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		ScanScheduleActivity.repeatDays[which] = isChecked;
	}

	/** Reads the stored days again and shows them on the repeat line. */
	static void showRepeatDays(ScanScheduleActivity activity) {
		activity.loadRepeatDays();
		((ListView) activity.findViewById(R.id.week_view)).setAdapter(new ArrayAdapter<String>(activity,
				android.R.layout.simple_list_item_1, new String[] { ScanScheduleActivity.scheduleLabel }));
	}
}
