/*
 * Acts on the file chosen in the browser, found through selectedIndex. Choice 0 deletes it and
 * reports the outcome, and any other choice scans it.
 */
package com.ralsavo.sd3prj.antivirus.free.activity;

import android.content.DialogInterface;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.antivirus.free.util.FileHelper;
import com.ralsavo.sd3prj.antivirus.free.util.MessageUtil;

/**
 * The file menu: 0 deletes the chosen file, 1 scans it.
 */
class ItemMenuListener implements DialogInterface.OnClickListener {
	private final CustomScanActivity activity;

	ItemMenuListener(CustomScanActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		String path = (String) activity.entries.get(activity.selectedIndex);
		if (which == 0) {
			// The boolean from FileHelper.deleteFile picks either the success message or the
			// failure message.
			MessageUtil.show(activity, activity.getString(FileHelper.deleteFile(path)
					? R.string.ui_scan_sdcard_deleted_successfully : R.string.ui_scan_sdcard_deleted_unsuccessfully));
			// The current folder is reloaded after each delete attempt, so a removed file drops
			// off the list.
			activity.loadDirectory(activity.currentPath);
		} else {
			ScanTask.start(activity, path);
		}
	}
}
