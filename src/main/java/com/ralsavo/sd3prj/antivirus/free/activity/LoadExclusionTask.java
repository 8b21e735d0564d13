package com.ralsavo.sd3prj.antivirus.free.activity;

import android.os.Handler;

import com.ralsavo.sd3prj.antivirus.free.util.ScanManager;

/**
 * Fetches the exclusion list off the UI thread and hands it to its handler.
 */
class LoadExclusionTask extends Thread {
	private final ExclusionListActivity activity;
	private final Handler handler;

	LoadExclusionTask(ExclusionListActivity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	@Override
	public void run() {
		ScanManager.init(activity.getApplicationContext());
		handler.sendMessage(handler.obtainMessage(0, ScanManager.getExclusionList()));
	}
}
