/*
 * Handles start commands that carry extras, or any start while the stored "scanOnBoot" flag in
 * "bootscanState" is true. A package-add start scans that one package with adware detection on. It
 * then posts a result notification, cancels the scanning notification and writes a one-package
 * scan log into a SharedPreferences file named from the scan start time. Any other qualifying
 * start hands a boot scan to ScanIService. The package path is skipped while ScanState shows an
 * update or a manual scan. The in-progress and result notifications use ids notificationId-1 and
 * notificationId, so each can be replaced or cancelled without touching the other.
 */
package com.ralsavo.sd3prj.antivirus.free.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.antivirus.free.activity.FrontActivity;
import com.ralsavo.sd3prj.antivirus.free.util.DebugLog;
import com.ralsavo.sd3prj.antivirus.free.util.NotificationHelper;
import com.ralsavo.sd3prj.antivirus.free.util.PreferenceHelper;
import com.ralsavo.sd3prj.antivirus.free.util.ScanManager;
import com.ralsavo.sd3prj.antivirus.free.util.ScanResultInfo;
import com.ralsavo.sd3prj.antivirus.free.util.ScanState;
import com.ralsavo.sdk.av.AvException;
import com.ralsavo.sdk.av.AvResult;
import com.ralsavo.sdk.av.AvScanType;

/**
 * Service assigned to monitor new application installed, or application update.
 */
public class MonitorService extends Service {
	
	/**
	 * Set when a package scan starts. The same value names the log file, is passed to
	 * addLogTimestamp and is sent as the LogTimeStamp extra by showResultNotification, so it must
	 * be set before any of these.
	 */
	private long scanStartTime = 0;
	/**
	 * Static and refreshed on every start command; the notification calls and the boot-scan
	 * handoff go through it.
	 */
	private static Context appContext;
	/**
	 * With the default, result notifications use 1000000 and the scanning notification uses
	 * 999999.
	 */
	protected static int notificationId = 1000000;
	private final IBinder binder = new ServiceBinder(this);
	
	@Override
	public void onCreate() {
	
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {	
		appContext = getApplicationContext();
		
		// With a null intent or no extras, the body runs only while the stored boot flag is true;
		// otherwise the start does nothing but the super call.
		if ((intent != null && intent.getExtras() != null) || (PreferenceHelper.getBoolean(getApplicationContext(), "scanOnBoot", false, "bootscanState") == true)) {
			
			Boolean scanOnPkgAdd = false;
			Boolean scanOnBoot = false;
			
			// With no extras both flags stay false, so only the stored boot flag can reach the
			// boot-scan branch below.
			if (intent != null && intent.getExtras() != null) {
				scanOnPkgAdd = intent.getExtras().getBoolean("scanOnPkgAdd");
				scanOnBoot = intent.getExtras().getBoolean("scanOnBoot");
			}
			
			// An init failure is only printed, and the code below goes on with ScanManager in
			// whatever state it has.
			try {
				ScanManager.init(appContext);
			} catch (AvException e1) {
				e1.printStackTrace();
			}
			
			if (scanOnPkgAdd) {
				scanStartTime = System.currentTimeMillis();
				
				if (intent != null) {	
					try {						
						
						// While an update or a manual scan is running, this start is dropped and
						// not queued, so that package is never scanned by this path.
						if (ScanState.updating == false && ScanState.manualScanning == false) {
							
							/*
							 * Remove existed notification 
							 */
							NotificationHelper.cancelNotification(appContext, notificationId);
							
							// The package name is the scheme-specific part of the intent data,
							// e.g. package:com.example.app gives com.example.app. If the package
							// no longer exists, NameNotFoundException goes to the catch at the
							// end.
							PackageInfo packageInfo = getPackageManager().getPackageInfo(intent.getData().getSchemeSpecificPart(), PackageManager.GET_DISABLED_COMPONENTS | PackageManager.GET_META_DATA | PackageManager.GET_SIGNATURES);
							String appName = (String)packageInfo.applicationInfo.loadLabel(getPackageManager());
							
							/*
							 * Check malware
							 */
							AvResult avResult = null;
							// If adware cannot be enabled, the failure is printed and the scan
							// runs with whatever types are already set.
							try {
								// include adware in the scan
								ScanManager.enableScanType(AvScanType.ADWARE);
							} catch (AvException e) {
								e.printStackTrace();
							}
							// If the scan throws, the package was not scanned: nothing is notified
							// or logged for it.
							try {
								avResult = ScanManager.scanPackage(packageInfo);
							} catch (AvException e) {
								e.printStackTrace();
								return super.onStartCommand(intent, flags, startId);
							}
							
							/*
							 * Show scanning-notification 
							 */
							String scanText = getText(R.string.notification_scanning_1) + " " + appName + " " +  getText(R.string.notification_scanning_2);
							Intent scanningIntent = new Intent(this, FrontActivity.class).addFlags(
									Intent.FLAG_ACTIVITY_NEW_TASK |
									Intent.FLAG_ACTIVITY_CLEAR_TOP);
							PendingIntent intentScanning = PendingIntent.getActivity(this, 0, scanningIntent, PendingIntent.FLAG_IMMUTABLE);
							NotificationHelper.showNotification(appContext, getString(R.string.app_name), scanText, System.currentTimeMillis(), intentScanning, notificationId-1);
	
							boolean result = false;
							int resultType;
							// A null result is treated as clean here, so the user sees the clean
							// text and resultType is -1.
							if (avResult != null && avResult.getSuspiciousType().getId() != AvScanType.CLEAN.getId()) {
								result = true;
								resultType = avResult.getSuspiciousType().getId();
								showResultNotification(result, appName, resultType);
							} else {
								result = false;
								resultType = -1;
								showResultNotification(result, appName, resultType);
							}
							// the scan is over, so its in-progress notification goes
							NotificationHelper.cancelNotification(appContext, notificationId-1);
							
							// create scan summary info
							// current installed pkg 
							int pkgInstalledSize = getPackageManager().getInstalledPackages(PackageManager.GET_DISABLED_COMPONENTS).size();
							
							// The log file below is named from the same timestamp, e.g. a start
							// time of 12345 gives SCANRESULT_12345.
							ScanManager.addLogTimestamp(getApplicationContext(), scanStartTime);
							
							// init log sp
							String logTag = "SCANRESULT_" + String.valueOf(scanStartTime);
							SharedPreferences logRecord = getSharedPreferences(logTag, Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = logRecord.edit();
				
							// pkgs
							editor.putString("appname", appName);
							// This is the count of installed packages at log time, not the number
							// scanned, which is one.
							editor.putInt("pkgInstalled", pkgInstalledSize);
							editor.putLong("scanTime", scanStartTime);
							// scan type: package scan
							editor.putInt("scanType", 3);
							
							// save sp
							if (avResult != null && avResult.getSuspiciousType().getId() == AvScanType.CLEAN.getId()) {
								// Counts by result: clean gives 0 and 0, adware gives 1 and 1, and
								// any other type, or a null result, gives malwareCnt 1 and adCnt
								// 0.
								editor.putInt("malwareCnt", 0);
								editor.putInt("adCnt", 0);
							} else if (avResult != null && avResult.getSuspiciousType().getId() == AvScanType.ADWARE.getId()) {
								editor.putInt("malwareCnt", 1);
								editor.putInt("adCnt", 1);
							} else {
								editor.putInt("malwareCnt", 1);
								editor.putInt("adCnt", 0);
							}
							
							// Only a non-clean result gets a detail entry, always under key pkg0,
							// so a clean log holds no pkg keys.
							if (avResult != null && avResult.getSuspiciousType().getId() != AvScanType.CLEAN.getId()) {
								
								ScanResultInfo scanResultInfo = new ScanResultInfo(avResult);
								String pkgDetail = scanResultInfo.toDetailString();
								editor.putString("pkg" + Integer.toString(0), pkgDetail);
								DebugLog.debug("PKG" + Integer.toString(0) + ":" + pkgDetail);
							}
					
							// do commit sp
					    	editor.commit();
						}

					} catch (PackageManager.NameNotFoundException e) {
						// When the package is gone before its info is read, nothing is notified or
						// logged for it.
						Log.e("Sentinel Scanner", e.getMessage());
					}
				}
			} else {
				// This runs for starts without scanOnPkgAdd. ScanIService clears the stored boot
				// flag after its boot scan, so a later restart does not repeat the handoff.
				if (scanOnBoot || (PreferenceHelper.getBoolean(getApplicationContext(), "scanOnBoot", false, "bootscanState") == true)) {
					Intent bootScanIntent = new Intent();
					bootScanIntent.putExtra("scanOnBoot", true);
					bootScanIntent.setClass(appContext, ScanIService.class);
					appContext.startService(bootScanIntent);
				}
			}			
		}
		// The default Service return value, START_STICKY on current targets, lets the system
		// restart the service with a null intent. That restart then acts only if the stored boot
		// flag is set.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override 
	public IBinder onBind(Intent intent) {
	    return binder;
	}
	
	/**
	 * The text is picked by type: ADWARE, UNSAFE_VERSION, any other suspicious type, or clean. The
	 * tap intent carries LogTimeStamp set to scanStartTime, the same value that names the log
	 * file.
	 */
	private void showResultNotification(boolean infected, String appName, int infectedType) {
		String scanText = "";
		if (infected) {
			if (infectedType == AvScanType.ADWARE.getId()) {
				scanText = appName + " " +  getText(R.string.notification_scanning_with_ads_1);
			} else if (infectedType == AvScanType.UNSAFE_VERSION.getId()) {
				scanText = appName + " " +  getText(R.string.notification_scanning_unsafe_version_1);
			} else {
				scanText = appName + " " +  getText(R.string.notification_scanning_suspicious_1);
			}
		} else {
			scanText = appName + " " +  getText(R.string.notification_scanning_clean_1);
		}
		
		Bundle bundle = new Bundle();
		bundle.putString("fromWhere", "Notification");
		bundle.putBoolean("fromNotification", true);
		bundle.putLong("LogTimeStamp", scanStartTime);
		
		Intent resultIntent = new Intent(this, FrontActivity.class);
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		resultIntent.putExtras(bundle);
		// PendingIntent matching ignores extras. So request code 0 with the FrontActivity target
		// gives the same PendingIntent as the others built the same way here and in ScanIService.
		// FLAG_UPDATE_CURRENT then overwrites its extras for every notification still showing.
		PendingIntent intentResult = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationHelper.showNotification(appContext, getString(R.string.app_name), scanText, System.currentTimeMillis(), intentResult, notificationId);
	}
}
