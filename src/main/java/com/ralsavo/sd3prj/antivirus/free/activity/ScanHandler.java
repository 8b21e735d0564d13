package com.ralsavo.sd3prj.antivirus.free.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * The end of a manual scan: closes the scan dialogs and shows the findings of the scan whose time the
 * message carries (none when the scan could not start).
 */
class ScanHandler extends Handler {
	private final ScanActivity activity;

	ScanHandler(ScanActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		ScanActivity.cancelScan(activity);
		if (msg.obj != null) {
			Bundle bundle = new Bundle();
			bundle.putLong("LogTimeStamp", (Long) msg.obj);
			Intent intent = new Intent();
			intent.putExtras(bundle);
			intent.setClass(activity, ScanResultActivity.class);
			activity.startActivity(intent);
		}
	}
}
