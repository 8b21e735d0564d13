/*
 * Takes the entries LogLoaderThread posted, makes them ScanLogActivity.logEntries and redraws the
 * adapter. It then dismisses and clears any loading dialog.
 */
package com.ralsavo.sd3prj.antivirus.free.activity;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

/**
 * Shows the scan history that LogLoaderThread read and closes the loading dialog.
 */
class LogRefreshHandler extends Handler {
	private final ScanLogActivity activity;

	LogRefreshHandler(ScanLogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// The posted list replaces logEntries outright, so the list that LogDeleteHandler later
		// clears is the one on screen.
		activity.logEntries = (ArrayList<ScanLogEntry>) msg.obj;
		activity.logAdapter.notifyDataSetChanged();
		if (activity.progressDialog != null) {
			activity.progressDialog.dismiss();
			ScanLogActivity.clearProgressDialog(activity);
		}
	}
}
