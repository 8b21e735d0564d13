/*
 * Stores the long-pressed row in ScanLogActivity.selectedPosition, which LogDetailAction,
 * LogDeleteAction and LogCancelAction use, and then shows the prebuilt choices.
 */
package com.ralsavo.sd3prj.antivirus.free.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * A long press on a scan offers detail, delete and cancel.
 */
class LogLongClickListener implements AdapterView.OnItemLongClickListener {
	private final ScanLogActivity activity;
	private final ActionDialog delete, cancel, detail;

	LogLongClickListener(ScanLogActivity activity, ActionDialog delete, ActionDialog cancel, ActionDialog detail) {
		this.activity = activity;
		this.delete = delete;
		this.cancel = cancel;
		this.detail = detail;
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		activity.selectedPosition = position;
		// The choices always appear as detail, delete and cancel, whatever order the constructor
		// received them in.
		ActionDialog.show(activity, view, detail, delete, cancel);
		return true;
	}
}
