package com.ralsavo.sd3prj.antivirus.free.activity;

import android.os.Environment;

import com.ralsavo.sd3prj.antivirus.free.util.ScanManager;
import com.ralsavo.sd3prj.antivirus.free.util.ScanState;
import com.ralsavo.sdk.av.AvException;
import com.ralsavo.sdk.av.AvResult;
import com.ralsavo.sdk.av.AvScanSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a manual scan off the UI thread: the installed apps, then with full the files on external
 * storage. It reports progress to progressHandler and, unless cancelled, saves the findings as a scan
 * log (type 0, manual) and hands its time to scanHandler.
 */
class ScanWorker extends Thread {
	private final ScanActivity activity;
	private final boolean full;
	private volatile boolean cancelled = false;

	ScanWorker(ScanActivity activity, boolean full) {
		this.activity = activity;
		this.full = full;
	}

	@Override
	public void run() {
		ScanState.manualScanning = true;
		long scanTime = System.currentTimeMillis();
		List<AvResult> found = new ArrayList<AvResult>();
		try {
			found.addAll(follow(ScanManager.startScanSession(activity.getApplicationContext(), false, true)));
			if (full && !cancelled && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				found.addAll(follow(ScanManager.startScanSession(activity.getApplicationContext(), true, true)));
			}
		} catch (AvException e) {
			e.printStackTrace();
			activity.scanHandler.sendEmptyMessage(0);
			return;
		}
		if (!cancelled) {
			ScanManager.setResults(found);
			ScanManager.saveScanLog(activity.getApplicationContext(), scanTime, 0);
			activity.scanHandler.sendMessage(activity.scanHandler.obtainMessage(0, scanTime));
		}
	}

	private List<AvResult> follow(AvScanSession session) {
		activity.scanSession = session;
		while (!cancelled && session.getScannedFileCount() < session.getAllFileCount()) {
			activity.progressHandler.sendMessage(activity.progressHandler.obtainMessage(0,
					session.getScannedFileCount(), session.getAllFileCount()));
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				break;
			}
		}
		return session.getScannedFileResult();
	}

	void cancel() {
		cancelled = true;
	}
}
