package com.ralsavo.sd3prj.antivirus.free.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Feeds the touches of the exclusion list to its gesture detector, then lets the list have them.
 */
class ListTouchListener implements View.OnTouchListener {
	private final ExclusionListActivity activity;
	private final GestureDetector detector;

	ListTouchListener(ExclusionListActivity activity, GestureDetector detector) {
		this.activity = activity;
		this.detector = detector;
	}

	public boolean onTouch(View v, MotionEvent event) {
		detector.onTouchEvent(event);
		return false;
	}
}
