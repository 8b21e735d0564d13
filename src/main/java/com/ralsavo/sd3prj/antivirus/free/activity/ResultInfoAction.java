/*
 * Shows an alert for the finding chosen by the long press. Its title is the app name, and its
 * message is the threat name, a newline, then the APK path for a file finding or the package name
 * for an installed app.
 */
package com.ralsavo.sd3prj.antivirus.free.activity;

import android.app.AlertDialog;
import android.view.View;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.antivirus.free.util.ScanResultInfo;
import com.ralsavo.sdk.av.AvScanFile;

/**
 * Info: the chosen finding's threat, name and place.
 */
class ResultInfoAction implements View.OnClickListener {
	private final ScanResultActivity activity;

	ResultInfoAction(ScanResultActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		// Needs selectedPosition to be a valid row, as the long press sets it; a value of -1 makes
		// get throw.
		ScanResultInfo item = activity.scanItems.get(activity.selectedPosition);
		new AlertDialog.Builder(activity).setIcon(R.drawable.icon).setTitle(item.getAppName())
				.setMessage(item.getMalwareName() + "\n" + (item.getSourceType() == AvScanFile.SourceType.ApkFile
						? item.getApkPath() : item.getPackageName()))
				.setPositiveButton(R.string.ui_dialog_btn_ok, null).show();
	}
}
