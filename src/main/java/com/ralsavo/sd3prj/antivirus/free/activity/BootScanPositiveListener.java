/*
 * Accepts the boot scan by recording it as done and asking MonitorService to scan. It then brings
 * ScanActivity forward and finishes itself.
 */
package com.ralsavo.sd3prj.antivirus.free.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.ralsavo.sd3prj.antivirus.free.service.MonitorService;

/**
 * OK: starts the boot scan (MonitorService hands it to ScanIService) and opens the dashboard.
 */
class BootScanPositiveListener implements DialogInterface.OnClickListener {
	private final BootScanActivity activity;

	BootScanPositiveListener(BootScanActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		BootScanActivity.setScanDone();
		Intent scan = new Intent(activity, MonitorService.class);
		// This boolean extra marks the service start as a boot scan request.
		scan.putExtra("scanOnBoot", true);
		activity.startService(scan);
		Intent intent = new Intent();
		intent.setClass(activity, ScanActivity.class);
		// CLEAR_TOP drops any screens above an existing ScanActivity, and NEW_TASK lets the start
		// open a task of its own if needed.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
		activity.finish();
	}
}
