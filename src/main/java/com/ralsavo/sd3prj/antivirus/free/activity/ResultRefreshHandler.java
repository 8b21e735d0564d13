/*
 * Runs on the UI thread with the list the loader thread read, swaps it in and closes the loading
 * dialog.
 */
package com.ralsavo.sd3prj.antivirus.free.activity;

import android.os.Handler;
import android.os.Message;

import com.ralsavo.sd3prj.antivirus.free.util.ScanResultInfo;

import java.util.ArrayList;

/**
 * Shows the findings that ResultLoaderThread read and closes the loading dialog.
 */
class ResultRefreshHandler extends Handler {
	private final ScanResultActivity activity;

	ResultRefreshHandler(ScanResultActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Replacing the field is enough because the adapter reads activity.scanItems on every
		// call; the unchecked cast relies on the sender posting a list of ScanResultInfo.
		activity.scanItems = (ArrayList<ScanResultInfo>) msg.obj;
		activity.resultAdapter.notifyDataSetChanged();
		if (activity.progressDialog != null) {
			activity.progressDialog.dismiss();
			ScanResultActivity.clearProgressDialog(activity);
		}
	}
}
