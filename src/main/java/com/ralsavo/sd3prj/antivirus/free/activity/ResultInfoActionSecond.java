package com.ralsavo.sd3prj.antivirus.free.activity;

import android.content.Intent;
import android.view.View;

/**
 * Info of a finding already dealt with: the threat categories' help.
 */
class ResultInfoActionSecond implements View.OnClickListener {
	private final ScanResultActivity activity;

	ResultInfoActionSecond(ScanResultActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		Intent intent = new Intent();
		intent.setClass(activity, InfoActivity.class);
		activity.startActivity(intent);
	}
}
