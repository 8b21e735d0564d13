/*
 * Updates the signatures only when no scan runs, then refreshes the last-check label from
 * preferences.
 */
package com.ralsavo.sd3prj.antivirus.free.activity;

import android.view.View;

import com.ralsavo.sd3prj.antivirus.free.util.AvEngineUtil;
import com.ralsavo.sd3prj.antivirus.free.util.PreferenceHelper;
import com.ralsavo.sd3prj.antivirus.free.util.ScanState;
import com.ralsavo.sdk.av.AvException;

/**
 * Update: replaces the signatures and shows when they were last checked.
 */
class UpdateClickListener implements View.OnClickListener {
	private final ScanActivity activity;

	UpdateClickListener(ScanActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		if (!ScanState.manualScanning && !ScanState.backgroundScanning) {
			try {
				// The return value is unused here, and a failure only prints the trace.
				AvEngineUtil.update(activity.getApplicationContext());
			} catch (AvException e) {
				e.printStackTrace();
			}
			// Runs even after a failed update. It reads key LastCheckSig from the ScanState store,
			// with an empty default.
			activity.lastCheckSignatureText.setText(PreferenceHelper.getString(activity.getApplicationContext(),
					"LastCheckSig", "", "ScanState"));
		}
	}
}
