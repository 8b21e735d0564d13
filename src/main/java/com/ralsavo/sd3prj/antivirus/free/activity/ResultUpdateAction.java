/*
 * Updates the signatures when the Update action is clicked and shows a message built from the
 * value the update call returns.
 */
package com.ralsavo.sd3prj.antivirus.free.activity;

import android.view.View;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.antivirus.free.util.AvEngineUtil;
import com.ralsavo.sd3prj.antivirus.free.util.MessageUtil;
import com.ralsavo.sd3prj.antivirus.free.util.ScanState;
import com.ralsavo.sdk.av.AvException;

/**
 * Update: replaces the signatures, so the finding can be checked again with them.
 */
class ResultUpdateAction implements View.OnClickListener {
	private final ScanResultActivity activity;

	ResultUpdateAction(ScanResultActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		// Does nothing while a manual or background scan runs.
		if (!ScanState.manualScanning && !ScanState.backgroundScanning) {
			try {
				MessageUtil.show(activity, activity.getString(R.string.ui_scan_update_done,
						AvEngineUtil.update(activity.getApplicationContext())));
			} catch (AvException e) {
				// A failed update only prints the stack trace, and no message is shown.
				e.printStackTrace();
			}
		}
	}
}
