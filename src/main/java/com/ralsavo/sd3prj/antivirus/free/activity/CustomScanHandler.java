package com.ralsavo.sd3prj.antivirus.free.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.ralsavo.sd3prj.antivirus.free.util.ScanManager;
import com.ralsavo.sdk.av.AvResult;

import java.util.List;

/**
 * The end of a custom scan: closes the scan dialog, saves the findings as a scan log (type 0, manual)
 * and shows them.
 */
class CustomScanHandler extends Handler {
	private final CustomScanActivity activity;

	CustomScanHandler(CustomScanActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		CustomScanActivity.stopScan(activity);
		if (msg.obj != null) {
			long scanTime = System.currentTimeMillis();
			ScanManager.setResults((List<AvResult>) msg.obj);
			ScanManager.saveScanLog(activity.getApplicationContext(), scanTime, 0);
			Intent intent = new Intent();
			intent.putExtra("LogTimeStamp", scanTime);
			intent.setClass(activity, ScanResultActivity.class);
			activity.startActivity(intent);
		}
	}
}
