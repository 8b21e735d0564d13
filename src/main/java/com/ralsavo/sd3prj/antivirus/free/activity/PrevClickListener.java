/*
 * Moves the browser one folder up from currentPath, then refreshes the path label and the listing.
 */
package com.ralsavo.sd3prj.antivirus.free.activity;

import android.view.View;

import java.io.File;

/**
 * Prev: up one folder, not above the storage root.
 */
class PrevClickListener implements View.OnClickListener {
	private final CustomScanActivity activity;

	PrevClickListener(CustomScanActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		// Nothing happens at the root, or when no root is known, so the move stops at rootPath.
		if (activity.rootPath.length() > 0 && !activity.currentPath.equals(activity.rootPath)) {
			// For example, /sdcard/DCIM/Camera becomes /sdcard/DCIM.
			activity.currentPath = new File(activity.currentPath).getParent();
			activity.pathView.setText(activity.currentPath);
			activity.loadDirectory(activity.currentPath);
		}
	}
}
