/*
 * Shows the result of one scan: a summary of installed, suspicious and ad-carrying package counts,
 * and a list of ScanResultInfo items the user can uninstall, delete or exclude. onCreate picks the
 * data source from the intent extras. When opened from a notification or the log screen, it loads
 * the items for LogTimeStamp on a ResultLoaderThread; otherwise it takes ScanManager's current
 * results directly. The summary always comes from the SCANRESULT_ preference file of logTimeStamp.
 * refreshSummary rebuilds it on resume and after every uninstall, delete or exclude. The static
 * action methods work on scanItems by list position.
 */
package com.ralsavo.sd3prj.antivirus.free.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View.OnTouchListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.antivirus.free.util.DebugLog;
import com.ralsavo.sd3prj.antivirus.free.util.FileHelper;
import com.ralsavo.sd3prj.antivirus.free.util.MessageUtil;
import com.ralsavo.sd3prj.antivirus.free.util.PreferenceHelper;
import com.ralsavo.sd3prj.antivirus.free.util.ScanManager;
import com.ralsavo.sd3prj.antivirus.free.util.ScanResultInfo;
import com.ralsavo.sd3prj.antivirus.free.util.ScanState;
import com.ralsavo.sdk.av.AvException;
import com.ralsavo.sdk.av.AvScanFile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ScanResultActivity extends Activity {
	ListView resultList;
	ScanResultAdapter resultAdapter;
	private TextView dateView, pkgInstalledView, suspiciousView, adsView;
	ProgressDialog progressDialog;
	int detailWidthPx;
	int mediumSizePx;
	int largeSizePx;

	int selectedPosition = -1;
	ExclusionHelper listLoader = null;
	ArrayList<ScanResultInfo> scanItems = new ArrayList<ScanResultInfo>();

	/**
	 * Timestamp of the scan shown; it names the SCANRESULT_ preference file that refreshSummary
	 * reads. It is 0 when the intent carried no LogTimeStamp.
	 */
	private long logTimeStamp = 0l;
	/**
	 * True when opened from ScanLogActivity; decides whether BACK returns there or to
	 * ScanActivity.
	 */
	private boolean fromLogActivity = false;

	final Handler refreshHandler = new ResultRefreshHandler(this);
	final Handler deleteHandler = new ResultDeleteHandler(this);

	static void clearProgressDialog(ScanResultActivity activity) {
		activity.progressDialog = null;
	}

	/**
	 * Deletes the APK file or starts uninstalling the package of the item at
	 * the given position.
	 */
	static void uninstallItem(ScanResultActivity activity, int position) {
		// -1 means no selection and skips all work; any other value must be a valid index into
		// scanItems.
		activity.selectedPosition = position;
		if (activity.selectedPosition != -1) {
			ScanResultInfo item = activity.scanItems.get(activity.selectedPosition);
			// APK file rows are removed by deleting the file. Installed packages go through the
			// system uninstall screen instead.
			if (item.getSourceType() == AvScanFile.SourceType.ApkFile) {
				if (item.isThreat() && item.getApkPath() != null) {
					// On success the item stays in scanItems but is flagged as no longer a threat.
					// Because of the isThreat check above, a second delete on the same row then
					// does nothing.
					if (FileHelper.deleteFile(item.getApkPath())) {
						activity.scanItems.remove(item);
						activity.resultAdapter.notifyDataSetChanged();
						Toast.makeText(activity,
								activity.getText(R.string.ui_scan_sdcard_deleted_successfully),
								Toast.LENGTH_SHORT).show();
						activity.refreshSummary();
						item.setThreat(false);
						if (activity.scanItems.size() == 0) {
							activity.finish();
						}
					} else {
						Toast.makeText(activity,
								activity.getText(R.string.ui_scan_sdcard_deleted_unsuccessfully),
								Toast.LENGTH_SHORT).show();
					}
				}
			} else if (item.getSourceType() == AvScanFile.SourceType.PackageInfo) {
				PackageManager packageManager = activity.getPackageManager();
				PackageInfo packageInfo;
				// A missing package leaves packageInfo null. That skips the system-app check below
				// and falls through to the uninstall request.
				try {
					packageInfo = packageManager.getPackageInfo(item.getPackageName(),
							PackageManager.GET_DISABLED_COMPONENTS | PackageManager.GET_SIGNATURES);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					packageInfo = null;
				}
				if (!item.isUninstalled() && item.isThreat() && !item.isExcluded()) {
					// The app's own package is never offered for removal, whatever its scan
					// result.
					if (item.getPackageName().equalsIgnoreCase("com.ralsavo.sd3prj.antivirus.free")) {
						Toast.makeText(activity, R.string.ui_scan_result_cannot_remove,
								Toast.LENGTH_SHORT).show();
					} else if (!item.isExcluded()
							&& item.getSourceType() == AvScanFile.SourceType.PackageInfo
							&& item.isThreat()
							&& packageInfo != null
							// system apps cannot be uninstalled
							&& (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
						Toast.makeText(activity, R.string.dialog_system_app_msg,
								Toast.LENGTH_SHORT).show();
					} else {
						// ScanState.uninstalling is set before the system DELETE screen
						// opens, and the package URI names the item to remove. refreshSummary runs
						// at once, and onResume runs it again when this screen comes back.
						ScanState.uninstalling = true;
						Uri uri = Uri.fromParts("package",
								activity.scanItems.get(activity.selectedPosition).getPackageName(), null);
						activity.startActivity(new Intent(Intent.ACTION_DELETE, uri));
						activity.refreshSummary();
					}
				}
			}
		}
	}

	/**
	 * Moves the package of the item at the given position to the exclusion
	 * list.
	 */
	static void excludeItem(ScanResultActivity activity, int position) {
		activity.selectedPosition = position;
		if (activity.selectedPosition != -1) {
			ScanResultInfo item = activity.scanItems.get(activity.selectedPosition);
			// Only installed packages that are still flagged as threats and not yet excluded
			// qualify; APK file rows are ignored.
			if (item.getSourceType() == AvScanFile.SourceType.PackageInfo
					&& !item.isUninstalled() && item.isThreat() && !item.isExcluded()) {
				// The exclusion list and the row are updated in memory first. saveExclusionList is
				// called last, after the summary refresh, with the application context.
				ScanManager.addToExclusionList(activity.scanItems.get(activity.selectedPosition));
				activity.scanItems.get(activity.selectedPosition).markExcluded();
				activity.resultAdapter.notifyDataSetChanged();
				Toast.makeText(activity,
						activity.getText(R.string.ui_scan_result_list_msg_move_to_exclusion_list_successfully),
						Toast.LENGTH_SHORT).show();
				activity.refreshSummary();
				ScanManager.saveExclusionList(activity.getApplicationContext());
			}
		}
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.scan_result);

		dateView = (TextView) findViewById(R.id.scan_summary_date_value);

		pkgInstalledView = (TextView) findViewById(R.id.scan_summary_pkg_installed_value);
		suspiciousView = (TextView) findViewById(R.id.scan_summary_suspicious_pkg_value);
		adsView = (TextView) findViewById(R.id.scan_summary_pkg_with_ads_value);
		
		try {
			ScanManager.init(getApplicationContext());
		} catch (AvException e) {
			e.printStackTrace();
		}
		
		// getExtras returns null when the launching intent has none, and the lines below read from
		// it, so every caller must pass at least one extra.
		Bundle extras = getIntent().getExtras();
		
		boolean fromNotification = extras.getBoolean("fromNotification");
		String fromWhere = extras.getString("fromWhere");
		fromLogActivity = extras.getBoolean("fromLogActivity");
		
		// The log branch is taken for the fromNotification flag, the fromLogActivity flag, or a
		// fromWhere of Notification or LogActivity in any letter case.
		// ScanLogActivity.showLogDetail sets both of the last two.
		if (fromNotification 
				|| fromLogActivity
				|| (null != fromWhere 
				&& ( fromWhere.equalsIgnoreCase("Notification") 
				|| fromWhere.equalsIgnoreCase("LogActivity"))))
		{	
			logTimeStamp = extras.getLong("LogTimeStamp");
			
			DebugLog.debug("ScanLogTime : " + logTimeStamp);
			
			// A timestamp no longer listed under SCANTIMESTRING gets a message and no loader, so
			// scanItems stays empty.
			boolean logPresent = isLogPresent(logTimeStamp);
			
			if (!logPresent) {
				MessageUtil.show(this,
						getString(R.string.the_log_deleted));
			}
			
			if(progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
				progressDialog = null;
			}
			
			
			if (logPresent){

				progressDialog = new ProgressDialog(ScanResultActivity.this);
				progressDialog.setCancelable(false);
				progressDialog.setMessage(getString(R.string.dialog_loading_log));
				progressDialog.show();
				// The loader gets refreshHandler and the timestamp of the scan to read.
				new ResultLoaderThread(this, refreshHandler, logTimeStamp).start();
			}
			
		}
		else
		{
			// Outside the log branch, scanItems is replaced by ScanManager's current results, and
			// LogTimeStamp still selects the summary file.
			scanItems = ScanManager.getScanResults();
			logTimeStamp = extras.getLong("LogTimeStamp");

		}
		
		resultList = (ListView) findViewById(R.id.list_unwanted_sw);
		
		resultAdapter = new ScanResultAdapter(this);

		resultList.setAdapter(resultAdapter);

		resultList.setItemsCanFocus(true);

		resultList.setCacheColorHint(0x00000000);

		// get size for detail item view
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// Same dp-to-px rounding as the log screen. At densityDpi 320, 120 dp becomes 240 px, 250
		// dp becomes 500 px and 200 dp becomes 400 px.
		detailWidthPx = (int) (120 * displayMetrics.densityDpi / 160f + 0.5);
		mediumSizePx = (int) (250 * displayMetrics.densityDpi / 160f + 0.5);
		largeSizePx = (int) (200 * displayMetrics.densityDpi / 160f + 0.5);

		final GestureDetector gestureDetector = new GestureDetector(
				new GestureListener(this));

		OnTouchListener touchListener = new ResultTouchListener(this,
				gestureDetector);

		resultList.setOnTouchListener(touchListener);

		ActionDialog uninstallAlert = new ActionDialog();
		uninstallAlert.setTitle((String) getText(R.string.ui_scan_result_list_alert_dialog_uninstall));
		uninstallAlert.setIcon(getResources().getDrawable(R.drawable.qa_uninstall));
		uninstallAlert.setOnClickListener(new UninstallAction(ScanResultActivity.this));

		ActionDialog excludeAlert = new ActionDialog();
		excludeAlert.setTitle((String) getText(R.string.ui_scan_result_list_alert_dialog_exclude));
		excludeAlert
				.setIcon(getResources().getDrawable(R.drawable.qa_exclude_app));
		excludeAlert.setOnClickListener(new ExcludeAction(ScanResultActivity.this));

		ActionDialog cancelAlert = new ActionDialog();
		cancelAlert.setTitle((String) getText(R.string.ui_scan_result_list_alert_dialog_cancel));
		cancelAlert.setIcon(getResources().getDrawable(R.drawable.qa_cancel));
		cancelAlert.setOnClickListener(new ResultCancelAction(ScanResultActivity.this));

		ActionDialog infoAlert = new ActionDialog();
		infoAlert.setTitle((String) getText(R.string.ui_scan_result_list_alert_dialog_info));
		infoAlert.setIcon(getResources().getDrawable(R.drawable.qa_info));
		infoAlert.setOnClickListener(new ResultInfoAction(ScanResultActivity.this));

		ActionDialog secondInfoAlert = new ActionDialog();
		secondInfoAlert
				.setTitle((String) getText(R.string.ui_scan_result_list_alert_dialog_info));
		secondInfoAlert.setIcon(getResources().getDrawable(R.drawable.qa_info));
		secondInfoAlert.setOnClickListener(new ResultInfoActionSecond(
				ScanResultActivity.this));

		ActionDialog updateAlert = new ActionDialog();
		updateAlert.setTitle((String) getText(R.string.ui_scan_result_list_alert_dialog_update));
		updateAlert.setIcon(getResources().getDrawable(R.drawable.qa_update));
		updateAlert.setOnClickListener(new ResultUpdateAction(ScanResultActivity.this));

		ActionDialog deleteAlert = new ActionDialog();
		deleteAlert.setTitle(getString(R.string.ui_scan_result_list_alert_dialog_delete));
		deleteAlert.setIcon(getResources().getDrawable(R.drawable.qa_delete));
		deleteAlert.setOnClickListener(new ResultDeleteAction(ScanResultActivity.this));

		// A long press picks from these seven action dialogs, handed to ResultLongClickListener.
		resultList.setOnItemLongClickListener(new ResultLongClickListener(this,
				infoAlert, cancelAlert, deleteAlert, updateAlert, secondInfoAlert,
				excludeAlert, uninstallAlert));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Summary first, then rows, so counts and flags are current after returning from the
		// system uninstall screen.
		refreshSummary();
		resultAdapter.notifyDataSetChanged();
	}

	/**
	 * Adds options menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		menu.add(0, 0, 0, getString(R.string.menu_refresh)).setIcon(
				R.drawable.ico_refresh);
		menu.add(0, 1, 1, getString(R.string.menu_delete_all)).setIcon(
				R.drawable.ico_delete);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			progressDialog = new ProgressDialog(ScanResultActivity.this);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(getString(R.string.dialog_loading_log));
			progressDialog.show();
			// Refresh reloads the same scan by logTimeStamp. Delete all runs a separate
			// ResultDeleteAllThread that reports to deleteHandler.
			new ResultLoaderThread(this, refreshHandler, logTimeStamp).start();

			break;
		case 1:
			progressDialog = new ProgressDialog(ScanResultActivity.this);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(getString(R.string.dialog_loading_log));
			progressDialog.show();
			new ResultDeleteAllThread(this, deleteHandler).start();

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
			if (event.getRepeatCount() == 0) {
				finish();

				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);

				// BACK returns to the screen this one came from: the log list when fromLogActivity
				// is set, otherwise ScanActivity. The flag is cleared before the activity starts,
				// so the choice is not reused.
				if (fromLogActivity) {
					intent.setClass(ScanResultActivity.this,
							ScanLogActivity.class);
				} else {
					intent.setClass(ScanResultActivity.this,
							ScanActivity.class);
				}
				
				fromLogActivity = false;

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
	 * Present means the comma-separated SCANTIMESTRING value contains the decimal text of the
	 * timestamp; a null list counts as absent. The parameter hides the field of the same name.
	 */
	private boolean isLogPresent(long logTimeStamp) {

		String timeList;
		timeList = PreferenceHelper.getString(getApplicationContext(), "SCANTIMESTRING", null, "SCANRESULTTIME");

		return (timeList == null) ? false : timeList
				.contains((String.valueOf(logTimeStamp)));

	}

	/**
	 * Fills the summary views from the preference file SCANRESULT_ plus logTimeStamp. A missing
	 * log only shows a message, and a non-positive timestamp finishes and reopens ScanActivity. In
	 * both cases the rest of the method still runs and fills the views.
	 */
	protected final void refreshSummary() {
		int pkgInstalled = -1;
		int malwareCnt = -1;
		int adCnt = -1;
		String dateString = "";
		Date date = null;
		String dataString = "";
		
		dataString = PreferenceHelper.getString(getApplicationContext(), "SCANTIMESTRING", null, "SCANRESULTTIME");
		
		if (!isLogPresent(logTimeStamp)) {
			MessageUtil.show(this,
					getString(R.string.the_log_deleted));
		}
		else if ((logTimeStamp <= 0)
				|| (!dataString.contains(String.valueOf(logTimeStamp)))) {
			// This branch is reached only after isLogPresent succeeded, so it acts on a timestamp
			// that is zero or negative.
			Log.e("SampleAV", "Incorrect LogTime : " + logTimeStamp);
			
			finish();

			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(ScanResultActivity.this,
					ScanActivity.class);
			fromLogActivity = false;

			startActivity(intent);
		}

			// A stored count of zero or less is replaced by the number of packages installed now.
			pkgInstalled = PreferenceHelper.getInt(getApplicationContext(), "pkgInstalled", "SCANRESULT_"+ String.valueOf(logTimeStamp));

			if (pkgInstalled <= 0) {
				pkgInstalled = getPackageManager().getInstalledPackages(
						PackageManager.GET_DISABLED_COMPONENTS).size();
			}

			
			malwareCnt = PreferenceHelper.getInt(getApplicationContext(), "malwareCnt", "SCANRESULT_"+ String.valueOf(logTimeStamp));
			
			adCnt = PreferenceHelper.getInt(getApplicationContext(), "adCnt", "SCANRESULT_"+ String.valueOf(logTimeStamp));
			
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(logTimeStamp);
			date = calendar.getTime();
			
		

			// HH prints hours 0 to 23, so a scan at 00:30 shows as 00:30.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
			dateString = dateFormat.format(date);
			dateView.setText(dateString);
			
			pkgInstalledView.setText(Integer.toString(pkgInstalled));
			adsView.setText(Integer.toString(adCnt));
			
			Typeface tf = suspiciousView.getTypeface();
			// Red bold for any finding and yellow normal for none; a negative count keeps the
			// current colour and style.
			if (malwareCnt > 0) {
				suspiciousView.setTextColor(getResources().getColor(R.color.red));
				suspiciousView.setTypeface(tf, Typeface.BOLD);
			} else if (malwareCnt == 0) {
				suspiciousView.setTextColor(getResources().getColor(R.color.yellow));
				suspiciousView.setTypeface(tf, Typeface.NORMAL);
			}
			// The suspicious figure leaves out ad findings: a malwareCnt of 5 and an adCnt of 2
			// show 3.
			suspiciousView.setText(Integer.toString(malwareCnt - adCnt));

	

		// The rows are redrawn even on the paths that showed a message or restarted ScanActivity.
		resultAdapter.notifyDataSetChanged();
	}
}
