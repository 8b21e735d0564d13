package com.ralsavo.sd3prj.antivirus.free.activity;

import android.os.Handler;

import com.ralsavo.sd3prj.antivirus.free.util.ScanManager;

/**
 * Delete all: drops the findings held and stored off the UI thread, then tells its handler.
 */
class ResultDeleteAllThread extends Thread {
	private final ScanResultActivity activity;
	private final Handler handler;

	ResultDeleteAllThread(ScanResultActivity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	@Override
	public void run() {
		ScanManager.clearResults();
		ScanManager.clearStoredResults(activity.getApplicationContext());
		handler.sendEmptyMessage(0);
	}
}
