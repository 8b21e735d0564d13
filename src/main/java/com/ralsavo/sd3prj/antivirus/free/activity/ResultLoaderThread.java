package com.ralsavo.sd3prj.antivirus.free.activity;

import android.os.Handler;

import com.ralsavo.sd3prj.antivirus.free.util.ScanManager;

/**
 * Reads the findings logged for one scan off the UI thread and hands them to its handler.
 */
class ResultLoaderThread extends Thread {
	private final ScanResultActivity activity;
	private final Handler handler;
	private final long logTimeStamp;

	ResultLoaderThread(ScanResultActivity activity, Handler handler, long logTimeStamp) {
		this.activity = activity;
		this.handler = handler;
		this.logTimeStamp = logTimeStamp;
	}

	@Override
	public void run() {
		handler.sendMessage(handler.obtainMessage(0, ScanManager.loadScanLog(activity.getApplicationContext(), logTimeStamp)));
	}
}
