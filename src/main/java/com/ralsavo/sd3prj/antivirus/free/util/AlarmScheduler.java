package com.ralsavo.sd3prj.antivirus.free.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import java.util.Calendar;

/**
 * Sets the one-shot alarms of the scan schedule; each firing sets the next one.
 */
public class AlarmScheduler {

	/**
	 * SCAN_SCHEDULE fires at hour:minute on the next weekday set in "ScheduleTime" (index 0 is
	 * Monday; none set means every day); SCAN_EXPIRED_SCHEDULE fires seven days from today at
	 * hour:minute.
	 */
	public static void schedule(Context context, int hour, int minute, PendingIntent intent, AlarmType type) {
		Calendar next = Calendar.getInstance();
		next.set(Calendar.HOUR_OF_DAY, hour);
		next.set(Calendar.MINUTE, minute);
		next.set(Calendar.SECOND, 0);
		next.set(Calendar.MILLISECOND, 0);
		if (type == AlarmType.SCAN_EXPIRED_SCHEDULE) {
			next.add(Calendar.DAY_OF_MONTH, 7);
		} else {
			String[] days = PreferenceHelper.getString(context, "ScheduleTime", "0,0,0,0,0,0,0,0,0", "ScanState").split(",");
			boolean anyDay = false;
			for (int i = 0; i < 7; i++) {
				anyDay |= days[i].equals("1");
			}
			// Calendar counts Sunday as 1 and Monday as 2: Monday is index 0 here.
			while (next.getTimeInMillis() <= System.currentTimeMillis()
					|| (anyDay && !days[(next.get(Calendar.DAY_OF_WEEK) + 5) % 7].equals("1"))) {
				next.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), intent);
	}
}
