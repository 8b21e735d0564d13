package com.ralsavo.sd3prj.antivirus.free.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.ralsavo.sd3prj.antivirus.free.util.ScanState;

/**
 * The scan mode chosen in dialog 7: 0 installed apps, 1 apps and external storage, 2 a folder or file
 * picked in CustomScanActivity. A scan or signature update already running is left alone.
 */
class ScanModeListener implements DialogInterface.OnClickListener {
	private final ScanActivity activity;

	ScanModeListener(ScanActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		if (which == 2) {
			Intent intent = new Intent();
			intent.setClass(activity, CustomScanActivity.class);
			activity.startActivity(intent);
		} else if (!ScanState.manualScanning && !ScanState.backgroundScanning && !ScanState.updating) {
			activity.showDialog(10);
			activity.scanWorker = new ScanWorker(activity, which == 1);
			activity.scanWorker.start();
		}
	}
}
