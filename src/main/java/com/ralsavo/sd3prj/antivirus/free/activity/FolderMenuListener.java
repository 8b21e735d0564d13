/*
 * Acts on the folder picked by a long press, found through selectedIndex, where which is the index
 * of the chosen menu item.
 */
package com.ralsavo.sd3prj.antivirus.free.activity;

import android.content.DialogInterface;

/**
 * The folder menu: 0 opens the chosen folder, 1 scans it.
 */
class FolderMenuListener implements DialogInterface.OnClickListener {
	private final CustomScanActivity activity;

	FolderMenuListener(CustomScanActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		String path = (String) activity.entries.get(activity.selectedIndex);
		if (which == 0) {
			activity.currentPath = path;
			activity.pathView.setText(path);
			activity.loadDirectory(path);
		} else {
			// Any choice other than 0 starts a scan of the whole folder path.
			ScanTask.start(activity, path);
		}
	}
}
