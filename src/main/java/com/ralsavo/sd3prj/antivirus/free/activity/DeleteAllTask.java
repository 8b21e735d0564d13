package com.ralsavo.sd3prj.antivirus.free.activity;

import android.os.Handler;

import com.ralsavo.sd3prj.antivirus.free.util.ScanManager;

/**
 * Empties and saves the exclusion list off the UI thread, then tells its handler.
 */
class DeleteAllTask extends Thread {
	private final ExclusionListActivity activity;
	private final Handler handler;

	DeleteAllTask(ExclusionListActivity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	@Override
	public void run() {
		ScanManager.clearExclusionList();
		ScanManager.saveExclusionList(activity.getApplicationContext());
		handler.sendMessage(handler.obtainMessage(0, ScanManager.getExclusionList()));
	}
}
