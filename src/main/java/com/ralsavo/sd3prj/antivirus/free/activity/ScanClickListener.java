/*
 * Starts a scan of the folder now shown. An empty path is ignored, and ScanTask.start itself
 * refuses while another scan or an update runs.
 */
package com.ralsavo.sd3prj.antivirus.free.activity;

import android.view.View;

/**
 * Scan: scans the folder shown.
 */
class ScanClickListener implements View.OnClickListener {
	private final CustomScanActivity activity;

	ScanClickListener(CustomScanActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		if (activity.currentPath.length() > 0) {
			ScanTask.start(activity, activity.currentPath);
		}
	}
}
