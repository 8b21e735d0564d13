/*
 * Scans a folder or file on its own thread by polling the session every 50 ms until all files are
 * scanned, then posts the result list to the activity's scanHandler. A failed start posts an empty
 * message instead, and an abort or interrupt posts nothing.
 */
package com.ralsavo.sd3prj.antivirus.free.activity;

import com.ralsavo.sd3prj.antivirus.free.util.ScanManager;
import com.ralsavo.sd3prj.antivirus.free.util.ScanState;
import com.ralsavo.sdk.av.AvException;
import com.ralsavo.sdk.av.AvScanSession;

import java.io.File;

/**
 * Scans a folder (with its subfolders) or one file off the UI thread and hands the findings to
 * scanHandler, unless aborted.
 */
class ScanTask extends Thread {
	private final CustomScanActivity activity;
	private final File target;
	/**
	 * Volatile, so abortScan called on another thread is seen by the polling loop.
	 */
	private volatile boolean aborted = false;

	ScanTask(CustomScanActivity activity, File target) {
		this.activity = activity;
		this.target = target;
	}

	/** Shows the scan dialog and starts scanning path. */
	static void start(CustomScanActivity activity, String path) {
		// Refuses while any scan or update runs. It sets manualScanning before the thread starts,
		// so a second click cannot start another scan.
		if (!ScanState.manualScanning && !ScanState.backgroundScanning && !ScanState.updating) {
			ScanState.manualScanning = true;
			activity.showDialog(1);
			activity.scanTask = new ScanTask(activity, new File(path));
			activity.scanTask.start();
		}
	}

	@Override
	public void run() {
		try {
			AvScanSession session = ScanManager.startScanSession(target, true);
			activity.scanSession = session;
			while (!aborted && session.getScannedFileCount() < session.getAllFileCount()) {
				Thread.sleep(50);
			}
			if (!aborted) {
				activity.scanHandler.sendMessage(activity.scanHandler.obtainMessage(0, session.getScannedFileResult()));
			}
		} catch (AvException e) {
			e.printStackTrace();
			activity.scanHandler.sendEmptyMessage(0);
		} catch (InterruptedException e) {
			// An interrupt counts as an abort, so no result is posted.
			aborted = true;
		}
	}

	void abortScan() {
		aborted = true;
	}
}
