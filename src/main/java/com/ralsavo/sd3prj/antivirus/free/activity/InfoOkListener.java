/*
 * When its OK button is pressed, it finishes InfoActivity and goes back to the screen that opened
 * it.
 */
package com.ralsavo.sd3prj.antivirus.free.activity;

import android.view.View;

/**
 * OK: leaves the help.
 */
class InfoOkListener implements View.OnClickListener {
	private final InfoActivity activity;

	InfoOkListener(InfoActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.finish();
	}
}
