/*
 * Shows the list of past scans and lets the user open one, delete one, or delete all of them. Scan
 * timestamps are kept as one comma-separated string under SCANTIMESTRING in the SCANRESULTTIME
 * preferences. Each scan's counts sit in a preference file named SCANRESULT_ followed by that
 * timestamp. loadLogEntries turns these into ScanLogEntry objects. Loading runs on a
 * LogLoaderThread behind a non-cancelable progress dialog, and the thread reports to
 * refreshHandler or deleteHandler. The static showLogDetail and deleteLog index logEntries by list
 * position.
 */
package com.ralsavo.sd3prj.antivirus.free.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View.OnTouchListener;
import android.widget.ListView;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.antivirus.free.util.DebugLog;
import com.ralsavo.sd3prj.antivirus.free.util.MessageUtil;
import com.ralsavo.sd3prj.antivirus.free.util.ScanManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ScanLogActivity extends Activity {
	ListView logList;
	ScanLogAdapter logAdapter;
	ProgressDialog progressDialog;
	int detailWidthPx;
	int mediumSizePx;
	int largeSizePx;

	/**
	 * -1 means no row is selected; showLogDetail and deleteLog store the position they are given
	 * here and do nothing when it is -1.
	 */
	int selectedPosition = -1;
	ExclusionHelper listLoader = null;
	ArrayList<ScanLogEntry> logEntries = new ArrayList<ScanLogEntry>();

	final Handler refreshHandler = new LogRefreshHandler(this);
	final Handler deleteHandler = new LogDeleteHandler(this);

	/**
	 * Only clears the field; the dialog itself is not dismissed here.
	 */
	static void clearProgressDialog(ScanLogActivity activity) {
		activity.progressDialog = null;
	}

	/**
	 * Opens the scan result of the log entry at the given position.
	 */
	static void showLogDetail(ScanLogActivity activity, int position) {
		// A position outside logEntries makes get throw. The extras set below are the ones
		// ScanResultActivity.onCreate reads: fromLogActivity and fromWhere choose its log branch,
		// and LogTimeStamp names the SCANRESULT_ preference file it shows.
		activity.selectedPosition = position;
		if (activity.selectedPosition != -1) {
			ScanLogEntry logEntry = activity.logEntries.get(activity.selectedPosition);
			// entries of scan type 3 without any finding have no result to show
			if (logEntry != null && (logEntry.scanType != 3 || logEntry.malwareCnt != 0)) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putBoolean("fromLogActivity", true);
				bundle.putString("fromWhere", "LogActivity");
				bundle.putLong("LogTimeStamp", logEntry.timeStamp);
				DebugLog.debug("LogTimeStamp : " + logEntry.timeStamp);
				// With CLEAR_TOP, if ScanResultActivity is already in the task, the activities
				// above it are closed instead of another copy being stacked on top.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtras(bundle);
				intent.setClass(activity, ScanResultActivity.class);
				activity.startActivity(intent);
			}
		}
	}

	/**
	 * Deletes the log entry at the given position.
	 */
	static void deleteLog(ScanLogActivity activity, int position) {
		activity.selectedPosition = position;
		if (activity.selectedPosition != -1) {
			// The timestamp is read before the entry is removed, because it is needed both for
			// ScanManager.deleteLog and for the confirmation text.
			long timeStamp = activity.logEntries.get(activity.selectedPosition).timeStamp;
			ScanManager.deleteLog(activity, timeStamp);
			activity.logEntries.remove(activity.selectedPosition);

			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(timeStamp);
			Date date = calendar.getTime();
			// HH is the hour in the range 0 to 23, so a log taken at 00:05:00 prints as 00:05:00.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
			MessageUtil.show(activity,
					String.format(activity.getString(R.string.delete_specific_scan_log),
							dateFormat.format(date)));

			// With no entries left, SCANTIMESTRING is set to null. loadLogEntries then returns an
			// empty list, and ScanResultActivity.isLogPresent reports every timestamp as absent.
			if (activity.logEntries.size() == 0) {
				SharedPreferences.Editor editor = activity.getSharedPreferences(
						"SCANRESULTTIME", Context.MODE_PRIVATE).edit();
				editor.putString("SCANTIMESTRING", null);
				editor.commit();
			}
			activity.logAdapter.notifyDataSetChanged();
		}
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.scan_log);

		logList = (ListView) findViewById(R.id.list_scanning_log);

		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getString(R.string.dialog_loading_log));
		progressDialog.show();

		// The log list is read off the UI thread. LogLoaderThread is given refreshHandler, so its
		// result is handled as a refresh.
		new LogLoaderThread(ScanLogActivity.this, refreshHandler).start();

		logAdapter = new ScanLogAdapter(this);
		logList.setAdapter(logAdapter);
		logList.setItemsCanFocus(true);
		logList.setCacheColorHint(0x00000000);

		// get size for detail item view
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// Converts dp to px with rounding. At densityDpi 240, 120 * 240 / 160 = 180.0, and adding
		// 0.5 before truncation gives 180. The 250 and 200 dp sizes give 375 and 300.
		detailWidthPx = (int) (120 * displayMetrics.densityDpi / 160f + 0.5);
		mediumSizePx = (int) (250 * displayMetrics.densityDpi / 160f + 0.5);
		largeSizePx = (int) (200 * displayMetrics.densityDpi / 160f + 0.5);

		final GestureDetector gestureDetector = new GestureDetector(
				new GestureListener(this));

		OnTouchListener touchListener = new LogTouchListener(this,
				gestureDetector);

		logList.setOnTouchListener(touchListener);

		/*
		 * Creating ActionDialog of Detail Delete Cancel.
		 */

		ActionDialog detailAlert = new ActionDialog();
		detailAlert.setTitle((String) getText(R.string.ui_scan_result_list_alert_dialog_detail));
		detailAlert.setIcon(getResources().getDrawable(R.drawable.qa_detail));
		detailAlert.setOnClickListener(new LogDetailAction(ScanLogActivity.this));

		ActionDialog deleteAlert = new ActionDialog();

		deleteAlert.setTitle((String) getText(R.string.ui_scan_result_list_alert_dialog_delete));
		deleteAlert.setIcon(getResources().getDrawable(R.drawable.qa_delete));
		deleteAlert.setOnClickListener(new LogDeleteAction(ScanLogActivity.this));

		ActionDialog cancelAlert = new ActionDialog();
		cancelAlert.setTitle((String) getText(R.string.ui_scan_result_list_alert_dialog_cancel));
		cancelAlert.setIcon(getResources().getDrawable(R.drawable.qa_cancel));
		cancelAlert.setOnClickListener(new LogCancelAction(ScanLogActivity.this));

		// A long press on a row opens these three action dialogs.
		logList.setOnItemLongClickListener(new LogLongClickListener(this,
				deleteAlert, cancelAlert, detailAlert));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Makes the list redraw every time the activity returns to the front.
		logAdapter.notifyDataSetChanged();
	}

	/**
	 * Adds options menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Item ids 0 and 1 are the values onOptionsItemSelected switches on.
		menu.add(0, 0, 0, getString(R.string.menu_refresh)).setIcon(
				R.drawable.ico_refresh);
		menu.add(0, 1, 1, getString(R.string.menu_delete_all)).setIcon(
				R.drawable.ico_delete);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Both items start the same LogLoaderThread and differ only in the handler it reports to:
		// refreshHandler for Refresh, deleteHandler for Delete all.
		switch (item.getItemId()) {
		case 0:
			progressDialog = new ProgressDialog(ScanLogActivity.this);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(getString(R.string.dialog_loading_log));
			progressDialog.show();
			new LogLoaderThread(ScanLogActivity.this, refreshHandler).start();

			break;
		case 1:
			progressDialog = new ProgressDialog(ScanLogActivity.this);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(getString(R.string.dialog_loading_log));
			progressDialog.show();
			new LogLoaderThread(ScanLogActivity.this, deleteHandler).start();

			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Special treating of BACK key
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			// Only the first BACK event leaves for ScanActivity. Auto-repeat events from a held
			// key go to the default handling, so holding the key does not start ScanActivity again
			// and again.
			if (event.getRepeatCount() == 0) {

				finish();

				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(ScanLogActivity.this, ScanActivity.class);
				startActivity(intent);
				result = true;
			} else {
				result = super.onKeyDown(keyCode, event);
			}
			break;
		}

		default: {
			result = super.onKeyDown(keyCode, event);
			break;
		}
		}

		return result;
	}

	/**
	 * Returns entries in reverse order of the stored timestamp list and skips unusable ones. A
	 * null SCANTIMESTRING gives an empty list.
	 */
	final ArrayList loadLogEntries() {
		ScanLogEntry logEntry;
		ArrayList loadedEntries = new ArrayList();

		SharedPreferences preferences = getSharedPreferences("SCANRESULTTIME",
				Context.MODE_PRIVATE);

		String dataString = preferences.getString("SCANTIMESTRING", null);

		DebugLog.debug("result string : " + dataString);

		if (dataString != null) {
			String[] times = dataString.split(",");

			// Reads from the last element back, so the newest scan comes first. For example,
			// "100,200,300" loads 300, then 200, then 100.
			// Each element read must parse as a long, or parseLong throws NumberFormatException.
			for (int i = times.length - 1; i >= 0; i--) {

				// Entries equal to Long.MAX_VALUE produce no row.
				if (Long.parseLong(times[i]) != Long.MAX_VALUE) {
					preferences = getSharedPreferences("SCANRESULT_"
							+ times[i], Context.MODE_PRIVATE);
					// Missing keys default to counts of 0, a scan type of 1 and an empty app name.
					int totalCnt = preferences.getInt("malwareCnt", 0);
					int pkgInstalled = preferences.getInt("pkgInstalled", 0);
					int scanType = preferences.getInt("scanType", 1);
					int adCnt = preferences.getInt("adCnt", 0);
					String appname = preferences.getString("appname", "");

					DebugLog.debug("malware cnt : " + String.valueOf(totalCnt)
							+ " pkg_install : " + String.valueOf(pkgInstalled)
							+ " scanType :  " + String.valueOf(scanType));

					logEntry = new ScanLogEntry();
					logEntry.timeStamp = Long.parseLong(times[i]);
					logEntry.malwareCnt = totalCnt;
					logEntry.pkgInstalled = pkgInstalled;
					logEntry.scanType = scanType;
					logEntry.adCnt = adCnt;
					logEntry.appName = appname;
					loadedEntries.add(logEntry);
				}
			}
		}
		return loadedEntries;
	}

}
