/*
 * A tap descends into a folder or opens the file menu that ItemMenuListener serves. The tapped row
 * is kept as the browser's selected index.
 */
package com.ralsavo.sd3prj.antivirus.free.activity;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;

/**
 * A tap opens a folder, or offers the file menu (dialog 3) for a file.
 */
class FileItemClickListener implements AdapterView.OnItemClickListener {
	private final CustomScanActivity activity;

	FileItemClickListener(CustomScanActivity activity) {
		this.activity = activity;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// It is stored before any dialog opens, because ItemMenuListener reads selectedIndex later
		// to find the file.
		activity.selectedIndex = position;
		String path = (String) activity.entries.get(position);
		if (new File(path).isDirectory()) {
			activity.currentPath = path;
			activity.pathView.setText(path);
			activity.loadDirectory(path);
		} else {
			// Removing the dialog first makes it be built anew for this file instead of reused.
			activity.removeDialog(3);
			activity.showDialog(3);
		}
	}
}
