/*
 * Runs on the UI thread once the delete-all thread signals. It ignores the message content,
 * empties the shown list and closes the progress dialog.
 */
package com.ralsavo.sd3prj.antivirus.free.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Shows the emptied list and closes the dialog.
 */
class ResultDeleteHandler extends Handler {
	private final ScanResultActivity activity;

	ResultDeleteHandler(ScanResultActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Empties the list the adapter reads, then notifies it so the rows disappear.
		activity.scanItems.clear();
		activity.resultAdapter.notifyDataSetChanged();
		if (activity.progressDialog != null) {
			activity.progressDialog.dismiss();
			ScanResultActivity.clearProgressDialog(activity);
		}
	}
}
