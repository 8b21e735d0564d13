/*
 * Runs boot scans and scheduled scans on the IntentService worker thread, one intent at a time. An
 * intent is dropped if a manual scan, an update or another background scan is marked running.
 * Otherwise the run sets backgroundScanning, applies the ad-scan setting and holds a partial wake
 * lock. The boot path re-arms the schedule alarm from the stored "ScheduleTime", scans installed
 * packages and clears the stored boot flag. The scheduled path arms an expiry alarm, then scans
 * packages and, if mounted, external storage. Both save a scan log and post a completion
 * notification chosen from the result counts.
 */
package com.ralsavo.sd3prj.antivirus.free.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.antivirus.free.activity.FrontActivity;
import com.ralsavo.sd3prj.antivirus.free.util.AlarmScheduler;
import com.ralsavo.sd3prj.antivirus.free.util.AlarmType;
import com.ralsavo.sd3prj.antivirus.free.util.NotificationHelper;
import com.ralsavo.sd3prj.antivirus.free.util.PreferenceHelper;
import com.ralsavo.sd3prj.antivirus.free.util.ScanManager;
import com.ralsavo.sd3prj.antivirus.free.util.ScanState;
import com.ralsavo.sdk.av.AvException;
import com.ralsavo.sdk.av.AvResult;
import com.ralsavo.sdk.av.AvScanSession;
import com.ralsavo.sdk.av.AvScanType;

import java.util.Calendar;
import java.util.List;

/**
 * Intent Service assigned to scan all applications and storage, to discover virus or 
 * threats.
 */
public class ScanIService extends IntentService {

	/**
	 * Same values as MonitorService, so these scans share its result slot (1000000) and its
	 * scanning slot (999999).
	 */
	private int notificationId = 1000000;
	private NotificationManager notificationManager;
	/**
	 * Reset at the start of every intent; both the saved log and the LogTimeStamp extra use it.
	 */
	private long scanStartTime = 0;
	private WakeLock wakeLock;
	/**
	 * The scheduled path replaces this with a second session when it scans external storage.
	 */
	private AvScanSession scanSession;

	// type for notification showing infected type
	private final int typeAds = 1;
	/**
	 * These only choose the message text in notifyScanComplete.
	 */
	private final int typeSuspicious = 2;
	private final int typeClean = 3;

	// Flag sets for boot-scan
	private static boolean bootScan = false;
	/**
	 * These are static and live for the whole process. A boot run sets bootScan and clears
	 * scheduleScan, while a scheduled run sets only scheduleScan. The text checks scheduleScan
	 * first.
	 */
	private static boolean scheduleScan = false;
	private static int scheduleHour = 0;
	private static int scheduleMinute = 0;
	/**
	 * Index i is true when the i-th of the first seven ScheduleTime fields is "1".
	 */
	private static boolean[] daysSet = new boolean[7];

	/**
	 * The system creates the service through this no-argument constructor; the name only labels
	 * the worker thread.
	 */
	public ScanIService() {
		super("ScanIService");
	}

	public ScanIService(String name) {
		super(name);
	}

	/**
	 * The message is "<complete text>:<result text>", using the scheduled wording when
	 * scheduleScan is set and the boot wording otherwise. The tap intent carries LogTimeStamp so
	 * it matches the saved log.
	 */
	private void notifyScanComplete(int type) {
		String scanText = null;
		if (type == typeSuspicious) {
			if (scheduleScan)
				scanText = getString(R.string.schedule_scan_complete) + ":"
						+ getString(R.string.boot_notification_scanning_suspicious);
			else if (bootScan)
				scanText = getString(R.string.boot_scan_complete) + ":"
						+ getString(R.string.boot_notification_scanning_suspicious);
		} else if (type == typeAds) {
			if (scheduleScan)
				scanText = getString(R.string.schedule_scan_complete) + ":"
						+ getString(R.string.boot_notification_scanning_ads);
			else if (bootScan)
				scanText = getString(R.string.boot_scan_complete) + ":"
						+ getString(R.string.boot_notification_scanning_ads);
		} else if (type == typeClean) {
			if (scheduleScan)
				scanText = getString(R.string.schedule_scan_complete) + ":"
						+ getString(R.string.boot_notification_scanning_clean);
			else if (bootScan)
				scanText = getString(R.string.boot_scan_complete) + ":"
						+ getString(R.string.boot_notification_scanning_clean);
		}

		Bundle bundle = new Bundle();
		bundle.putString("fromWhere", "Notification");
		bundle.putBoolean("fromNotification", true);
		bundle.putLong("LogTimeStamp", scanStartTime);

		Intent resultIntent = new Intent(ScanIService.this, FrontActivity.class);
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		resultIntent.putExtras(bundle);
		// This is the same PendingIntent identity as MonitorService's result intent, so
		// FLAG_UPDATE_CURRENT also overwrites the extras seen by its notifications.
		PendingIntent intentResult = PendingIntent.getActivity(this, 0,
				resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationHelper.showNotification(getApplicationContext(), getString(R.string.app_name),
				scanText, System.currentTimeMillis(), intentResult, notificationId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// A missing key reads as false, so an intent with neither flag still takes the wake lock
		// and sets backgroundScanning, but runs no scan.
		Boolean scanOnBoot = intent.getExtras().getBoolean("scanOnBoot");
		Boolean scanOnSchedule = intent.getExtras().getBoolean("scanOnSchedule");
		scanStartTime = System.currentTimeMillis();

		// Here the intent is simply dropped. Otherwise backgroundScanning marks this run until the
		// end of the else block.
		if ((ScanState.manualScanning || ScanState.updating || ScanState.backgroundScanning)) {

		} else {
			ScanState.backgroundScanning = true;
			// Check enable/disable ad scan
			if (!PreferenceHelper.getBoolean(getApplicationContext(), "EnableAdsScan", true,
					"ScanState")) {
				// EnableAdsScan defaults to true. Both run methods enable ADWARE again before
				// opening their sessions.
				try {
					ScanManager.disableScanType(AvScanType.ADWARE);
				} catch (AvException e1) {
					e1.printStackTrace();
				}
			} else {
				try {
					ScanManager.enableScanType(AvScanType.ADWARE);
				} catch (AvException e1) {
					e1.printStackTrace();
				}
			}

			/*
			 * Keep the CPU running during scheduled scan or boot scan
			 */
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// A partial wake lock keeps the CPU running with the screen off. It is taken without a
			// timeout and released after the run returns.
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SentinelLock");
			wakeLock.acquire();

			/*
			 * Start Scan
			 */

			if (scanOnBoot) {
				bootScan = true;
				scheduleScan = false;
				// The value holds nine fields: seven day flags, then the hour and the minute. For
				// example, "0,1,0,0,0,0,0,21,30" sets only daysSet[1] and 21:30. The all-zero
				// default sets no days, so no alarm is armed. Fewer than nine fields throws from
				// here.
				String scheduleTime = PreferenceHelper.getString(getApplicationContext(),
						"ScheduleTime", "0,0,0,0,0,0,0,0,0", "ScanState");
				String[] parts = scheduleTime.split(",");
				boolean hasScheduleDay = false;
				for (int i = 0; i < 7; i++) {
					if (parts[i].equalsIgnoreCase("1")) {
						daysSet[i] = true;
						hasScheduleDay = true;
					} else {
						daysSet[i] = false;
					}
				}
				scheduleHour = Integer.parseInt(parts[7]);
				scheduleMinute = Integer.parseInt(parts[8]);

				if (hasScheduleDay) { // schedule days are set, re-arm the schedule alarm
					// Set Scheduled service
					Intent schedule = new Intent(this, ScanScheduleReceiver.class);
					// Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier schedule
					// PendingIntent for ScanScheduleReceiver, the same one that receiver re-arms
					// itself.
					PendingIntent pendingSchedule = PendingIntent.getBroadcast(
							getApplicationContext(), 0, schedule,
							PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					AlarmScheduler.schedule(getApplicationContext(), scheduleHour, scheduleMinute, pendingSchedule, AlarmType.SCAN_SCHEDULE);
				}

				runBootScan();

				// Reset the default preference
				PreferenceHelper.putBoolean(getApplicationContext(), "scanOnBoot", false, "bootscanState");
			} else if (scanOnSchedule) {
				scheduleScan = true;
				// The expiry alarm gets the current hour and minute, e.g. a scan starting at 21:30
				// passes 21 and 30. How AlarmScheduler turns that into a trigger time is up to it.
				Calendar scheduleTime = Calendar.getInstance();
				scheduleTime.setTimeInMillis(System.currentTimeMillis());
				// set expired work
				Intent expiredIntent = new Intent(this, NotificationExpiredService.class);
				expiredIntent.putExtra("type", 1); // scan
				// Request code 100 with FLAG_CANCEL_CURRENT replaces an expiry alarm left by an
				// earlier scheduled run.
				PendingIntent pendingExpired = PendingIntent.getService(getApplicationContext(), 100, expiredIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				AlarmScheduler.schedule(getApplicationContext(), scheduleTime.get(Calendar.HOUR_OF_DAY), scheduleTime.get(Calendar.MINUTE), pendingExpired, AlarmType.SCAN_EXPIRED_SCHEDULE);
			
				runScheduledScan();
			}
			
			// Both run methods return normally even when their session fails to start, so the flag
			// is cleared and the lock released in those cases too.
			ScanState.backgroundScanning = false;
			wakeLock.release();
		}
	}
	
	/**
	 * Start Boot scan job
	 */
	private void runBootScan() {
		// fetch installed applications
		int currentPkgSize = getPackageManager().getInstalledPackages(PackageManager.GET_DISABLED_COMPONENTS).size();
		
		// clear old storage first before new scanning
		ScanManager.clearResults();
		// Results are cleared in memory and in storage before the session starts, so if it fails,
		// no earlier results remain.
		ScanManager.clearStoredResults(getApplicationContext());
		
		// Remove existed notification
		NotificationHelper.cancelNotification(getApplicationContext(), notificationId);
		
		// Create Intent to launch the foreground activity when the
		// notification is clicked
		Bundle bundle = new Bundle();
		// There is no LogTimeStamp here, and FLAG_UPDATE_CURRENT on the shared PendingIntent
		// replaces any extras a result notification had put there.
		bundle.putBoolean("fromNotification", false);

		Intent resultIntent = new Intent(getApplicationContext(), FrontActivity.class);
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		resultIntent.putExtras(bundle);
		PendingIntent intentResult = PendingIntent.getActivity(getApplicationContext(), 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// Display the scanning notification
		String scanText = getString(R.string.boot_notification_scanning);
		NotificationHelper.showNotification(getApplicationContext(), getString(R.string.app_name), 
				scanText, System.currentTimeMillis(), intentResult, notificationId-1);
		
		try {
			// setup scan type
			ScanManager.enableScanType(AvScanType.ADWARE);
			// The first flag is false for this package session and true for the storage session in
			// runScheduledScan.
			scanSession = ScanManager.startScanSession(getApplicationContext(), false, true);
		} catch (AvException e1) {
			e1.printStackTrace();
			// no session to wait for: drop the scanning notification and end the scan
			NotificationHelper.cancelNotification(getApplicationContext(), notificationId-1);
			return;
		}

		// Wait until all installed packages have been scanned
		do {
			// The loop repeats until the session's scanned count reaches the installed-package
			// count read at the start. For example, with 120 packages it exits once 120 are
			// counted.
			ScanState.backgroundScanning = true;
		} while (scanSession.getScannedFileCount() < currentPkgSize);
		
		// This replaces ScanManager's results. Log type 1 marks a boot scan, 2 a scheduled scan,
		// and MonitorService writes 3 for a single package.
		ScanManager.setResults(scanSession.getScannedFileResult());
		
		// write result into storage
		ScanManager.saveScanLog(getApplicationContext(), scanStartTime, 1);

		// check total result count
		int totalCount = ScanManager.getScanResults().size();
		int suspiciousCount = ScanManager.getSuspiciousCount();

		// Example: 3 results with 0 suspicious gives the ads text, 3 results with 1 suspicious
		// gives the suspicious text, and 0 results gives the clean text.
		if (suspiciousCount == 0 && totalCount > 0) {
			notifyScanComplete(typeAds);
		} else if (suspiciousCount > 0) {
			notifyScanComplete(typeSuspicious);
		} else {
			notifyScanComplete(typeClean);
		}
	}
	
	/**
	 * Start Scheduled scan job
	 */
	private void runScheduledScan() {
		// fetch installed applications
		int currentPkgSize = getPackageManager().getInstalledPackages(PackageManager.GET_DISABLED_COMPONENTS).size();
		
		// clear old storage first before new scanning
		ScanManager.clearResults();
		ScanManager.clearStoredResults(this);
		
		notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // The previous result notification is removed by id before the new scan starts.
        notificationManager.cancel(notificationId);

		String scanText = null;
		// onHandleIntent sets scheduleScan before calling this method, so the scheduled text is
		// used here.
		if (scheduleScan) {
			scanText = getString(R.string.schedule_notification_scanning);
		} else if (bootScan) {
			scanText = getString(R.string.boot_notification_scanning);
		}
		
		Bundle bundle = new Bundle();
		bundle.putString("fromWhere", "Notificationfalse");
		bundle.putBoolean("fromNotification", false);
		bundle.putLong("LogTimeStamp", scanStartTime);
		
		Intent resultIntent = new Intent(this, FrontActivity.class);
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		resultIntent.putExtras(bundle);
		PendingIntent intentResult = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationHelper.showNotification(getApplicationContext(), getString(R.string.app_name), scanText, System.currentTimeMillis(), intentResult, notificationId-1);
		
		try {
			// setup scan type
			ScanManager.enableScanType(AvScanType.ADWARE);
			scanSession = ScanManager.startScanSession(getApplicationContext(), false, true);
		} catch (AvException e1) {
			e1.printStackTrace();
			// no session to wait for: drop the scanning notification and end the scan
			NotificationHelper.cancelNotification(getApplicationContext(), notificationId-1);
			return;
		}
		
		// Wait until all installed packages have been scanned
		while (scanSession.getScannedFileCount() < currentPkgSize) ;
		// The storage results below are appended to this list, so the saved log holds both package
		// and file results.
		List<AvResult> installedAppsResult = scanSession.getScannedFileResult();
		
		// 掃描外部儲存空間
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// If the storage session cannot start, scanSession is still the finished package
			// session and fileCount stays at the package count, so the wait below ends at once.
			int fileCount = currentPkgSize;
			try {
				scanSession = ScanManager.startScanSession(getApplicationContext(), true, true);
				// The wait below runs until every file counted by the session has been scanned.
				fileCount = scanSession.getAllFileCount();
			} catch (AvException e) {
				e.printStackTrace();
			}
			
			while (scanSession.getScannedFileCount() < fileCount) ;
			List<AvResult> externalStorageResult = scanSession.getScannedFileResult();
			if (externalStorageResult.size() > 0) {
				installedAppsResult.addAll(externalStorageResult);
			}
		}
		ScanManager.setResults(installedAppsResult);
		// write result into storage
		ScanManager.saveScanLog(this, scanStartTime, 2);

		// check total result count
		int totalCount = ScanManager.getScanResults().size();
		int suspiciousCount = ScanManager.getSuspiciousCount();

		// The notification is chosen by the same rule as in runBootScan.
		if (suspiciousCount == 0 && totalCount > 0) {
			notifyScanComplete(typeAds);
		} else if (suspiciousCount > 0) {
			notifyScanComplete(typeSuspicious);
		} else {
			notifyScanComplete(typeClean);
		}
	}
}
