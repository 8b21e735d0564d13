package com.ralsavo.sd3prj.antivirus.free.activity;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gestures on the lists (exclusion list, scan log, scan result); none is taken, so taps and long
 * presses reach the list.
 */
class GestureListener implements GestureDetector.OnGestureListener {
	private final Activity activity;

	GestureListener(Activity activity) {
		this.activity = activity;
	}

	public boolean onDown(MotionEvent e) {
		return false;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	public void onLongPress(MotionEvent e) {
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}
}
