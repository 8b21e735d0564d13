package com.ralsavo.sd3prj.antivirus.free.activity;

import android.os.Handler;

/**
 * Reads the scan history off the UI thread and hands it to its handler.
 */
class LogLoaderThread extends Thread {
	private final ScanLogActivity activity;
	private final Handler handler;

	LogLoaderThread(ScanLogActivity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	@Override
	public void run() {
		handler.sendMessage(handler.obtainMessage(0, activity.loadLogEntries()));
	}
}
