/*
 * On the handler's thread, it takes the list that DeleteAllTask sent as
 * ExclusionListActivity.items and refreshes the adapter. It then drops any progress dialog and
 * reports that the list is empty.
 */
package com.ralsavo.sd3prj.antivirus.free.activity;

import android.os.Handler;
import android.os.Message;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.antivirus.free.util.MessageUtil;

import java.util.ArrayList;

/**
 * Shows the emptied exclusion list and closes the dialog.
 */
class DeleteHandler extends Handler {
	private final ExclusionListActivity activity;

	DeleteHandler(ExclusionListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.items = (ArrayList) msg.obj;
		activity.adapter.notifyDataSetChanged();
		// The progress dialog may be absent, so it is dismissed only when set, and its reference
		// is cleared afterwards.
		if (activity.progressDialog != null) {
			activity.progressDialog.dismiss();
			ExclusionListActivity.clearProgressDialog(activity);
		}
		MessageUtil.show(activity, activity.getString(R.string.ui_exclusion_list_msg_no_entry));
	}
}
