package com.ralsavo.sd3prj.antivirus.free.activity;

import com.ralsavo.sd3prj.antivirus.free.util.LicenseVerifier;
import com.ralsavo.sd3prj.antivirus.free.util.ScanState;

/**
 * Checks the licence off the UI thread (FrontActivity.checkExpired renews an old ticket with the KMS
 * server), then opens the main screen when it holds, or shows the front screen again without the check.
 */
class LicenseCheckRunnable implements Runnable {
	private final FrontActivity activity;

	LicenseCheckRunnable(FrontActivity activity) {
		this.activity = activity;
	}

	public void run() {
		new Thread(new Runnable() {
			public void run() {
				FrontActivity.checkExpired(activity);
				final boolean licensed = LicenseVerifier.isLicensed(activity);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						ScanState.licensed = licensed;
						ScanState.licenseCheckPending = false;
						if (licensed) {
							activity.openMainScreen();
						} else {
							activity.recreate();
						}
					}
				});
			}
		}).start();
	}
}
