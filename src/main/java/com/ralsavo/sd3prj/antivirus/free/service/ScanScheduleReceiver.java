/*
 * Runs when the scan schedule alarm fires. It re-reads "ScheduleTime" and re-arms its own alarm
 * through AlarmScheduler. If no background or manual scan is marked running, it starts
 * ScanIService with scanOnSchedule. The alarm is re-armed before the scan-state check, so the next
 * alarm is set even when this run is skipped.
 */
package com.ralsavo.sd3prj.antivirus.free.service;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralsavo.sd3prj.antivirus.free.util.AlarmScheduler;
import com.ralsavo.sd3prj.antivirus.free.util.AlarmType;
import com.ralsavo.sd3prj.antivirus.free.util.PreferenceHelper;
import com.ralsavo.sd3prj.antivirus.free.util.ScanManager;
import com.ralsavo.sd3prj.antivirus.free.util.ScanState;
import com.ralsavo.sdk.av.AvException;

/**
 * Broadcast receiver assigned to start scheduled scan service ({@link ScanIService})
 */
public class ScanScheduleReceiver extends BroadcastReceiver {

	private static boolean[] daysSet = new boolean[7];
	private static int scheduleHour = 0;
	private static int scheduleMinute = 0;
	private static Context appContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		
		appContext = context;
		// The value uses the same nine-field format as in ScanIService: seven day flags, then the
		// hour and the minute.
		String scheduleTime = PreferenceHelper.getString(context, "ScheduleTime",
				"0,0,0,0,0,0,0,0,0", "ScanState");
		String[] parts = scheduleTime.split(",");

		for (int i = 0; i < 7; i++) {
			if (parts[i].equalsIgnoreCase("1")) {
				daysSet[i] = true;
			} else {
				daysSet[i] = false;
			}
		}

		// Fewer than nine fields throws ArrayIndexOutOfBoundsException, and a non-numeric hour or
		// minute throws NumberFormatException. Either one escapes onReceive before the alarm is
		// re-armed.
		scheduleHour = Integer.parseInt(parts[7]);
		scheduleMinute = Integer.parseInt(parts[8]);

		Intent schedule = new Intent(appContext, ScanScheduleReceiver.class);
		// Request code 0 and FLAG_CANCEL_CURRENT make this replace the PendingIntent that
		// ScanIService arms on boot.
		PendingIntent pendingSchedule = PendingIntent.getBroadcast(appContext, 0,
				schedule, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmScheduler.schedule(appContext, scheduleHour, scheduleMinute, pendingSchedule,
				AlarmType.SCAN_SCHEDULE);

		// ScanIService checks again and also skips while an update is running.
		if (!ScanState.backgroundScanning && !ScanState.manualScanning) {
			try {
				// An init failure is only printed, and the service is started anyway.
				ScanManager.init(context);
			} catch (AvException e) {
				e.printStackTrace();
			}
			
			Intent intentService = new Intent();
			intentService.putExtra("scanOnSchedule", true);
			intentService.setClass(context, ScanIService.class);
			context.startService(intentService);
		}
	}
}
