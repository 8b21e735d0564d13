/*
 * Bound to one ScanActivity, it dismisses that activity's managed dialog 8 on any button press;
 * dismissDialog keeps the dialog cached for reuse.
 */
package com.ralsavo.sd3prj.antivirus.free.activity;

import android.content.DialogInterface;

/**
 * OK of the about dialog: closes it.
 */
class AboutOkListener implements DialogInterface.OnClickListener {
	private final ScanActivity activity;

	AboutOkListener(ScanActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.dismissDialog(8);
	}
}
