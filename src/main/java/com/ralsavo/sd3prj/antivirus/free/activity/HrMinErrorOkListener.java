package com.ralsavo.sd3prj.antivirus.free.activity;

import android.content.DialogInterface;

/**
 * OK of the "no time" error: closes it.
 */
class HrMinErrorOkListener implements DialogInterface.OnClickListener {
	private final ScanScheduleActivity activity;

	HrMinErrorOkListener(ScanScheduleActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.dismissDialog(3);
	}
}
