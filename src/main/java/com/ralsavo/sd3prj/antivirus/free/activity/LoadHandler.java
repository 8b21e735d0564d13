/*
 * Takes the list that LoadExclusionTask posts and makes it ExclusionListActivity.items for
 * ExclusionAdapter to read. It also dismisses the loading dialog if one is shown.
 */
package com.ralsavo.sd3prj.antivirus.free.activity;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

/**
 * Shows the exclusion list that LoadExclusionTask fetched and closes the loading dialog.
 */
class LoadHandler extends Handler {
	private final ExclusionListActivity activity;

	LoadHandler(ExclusionListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// The list object from the message replaces items outright, and notifyDataSetChanged then
		// redraws the view from it.
		activity.items = (ArrayList) msg.obj;
		activity.adapter.notifyDataSetChanged();
		if (activity.progressDialog != null) {
			activity.progressDialog.dismiss();
			ExclusionListActivity.clearProgressDialog(activity);
		}
	}
}
