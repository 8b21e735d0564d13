/*
 * Stores the long-pressed row in ExclusionListActivity.selectedPosition and then shows the three
 * prebuilt ActionDialog choices. IncludeActionListener acts on that position, and
 * CancelActionListener resets it.
 */
package com.ralsavo.sd3prj.antivirus.free.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * A long press on an excluded app offers include back, uninstall and cancel.
 */
class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
	private final ExclusionListActivity activity;
	private final ActionDialog uninstall, include, cancel;

	ItemLongClickListener(ExclusionListActivity activity, ActionDialog uninstall, ActionDialog include, ActionDialog cancel) {
		this.activity = activity;
		this.uninstall = uninstall;
		this.include = include;
		this.cancel = cancel;
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		activity.selectedPosition = position;
		// The menu always lists include, uninstall and cancel in that order, whatever order the
		// constructor received them in.
		ActionDialog.show(activity, view, include, uninstall, cancel);
		return true;
	}
}
