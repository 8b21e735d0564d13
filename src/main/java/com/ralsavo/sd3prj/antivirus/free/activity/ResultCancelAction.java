/*
 * Clears the chosen finding on Cancel by setting selectedPosition to -1, the value that stands for
 * no chosen row.
 */
package com.ralsavo.sd3prj.antivirus.free.activity;

import android.view.View;

/**
 * Cancel: no finding chosen.
 */
class ResultCancelAction implements View.OnClickListener {
	private final ScanResultActivity activity;

	ResultCancelAction(ScanResultActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.selectedPosition = -1;
	}
}
