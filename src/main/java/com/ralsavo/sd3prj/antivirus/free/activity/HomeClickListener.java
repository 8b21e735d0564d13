/*
 * Returns the browser to rootPath by updating currentPath, the path label and the listing, in that
 * order.
 */
package com.ralsavo.sd3prj.antivirus.free.activity;

import android.view.View;

/**
 * Home: back to the storage root.
 */
class HomeClickListener implements View.OnClickListener {
	private final CustomScanActivity activity;

	HomeClickListener(CustomScanActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		// An empty rootPath means no storage root is known, so the press does nothing.
		if (activity.rootPath.length() > 0) {
			activity.currentPath = activity.rootPath;
			activity.pathView.setText(activity.currentPath);
			activity.loadDirectory(activity.currentPath);
		}
	}
}
