/*
 * Deletes each log in the message list by its timeStamp through ScanManager. It then empties the
 * activity's entries, redraws the history and drops the progress dialog.
 */
package com.ralsavo.sd3prj.antivirus.free.activity;

import android.os.Handler;
import android.os.Message;

import com.ralsavo.sd3prj.antivirus.free.util.ScanManager;

import java.util.ArrayList;

/**
 * Delete all: deletes every scan log that LogLoaderThread read, then shows the empty history.
 */
class LogDeleteHandler extends Handler {
	private final ScanLogActivity activity;

	LogDeleteHandler(ScanLogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// The message list, not logEntries, decides what is deleted, and an empty list deletes
		// nothing but still clears the view.
		for (ScanLogEntry entry : (ArrayList<ScanLogEntry>) msg.obj) {
			ScanManager.deleteLog(activity, entry.timeStamp);
		}
		activity.logEntries.clear();
		activity.logAdapter.notifyDataSetChanged();
		if (activity.progressDialog != null) {
			activity.progressDialog.dismiss();
			ScanLogActivity.clearProgressDialog(activity);
		}
	}
}
