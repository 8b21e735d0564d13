/*
 * Serves as the main scan dashboard. It shows a summary of the last scan read from preferences,
 * the engine's signature version and an ad banner, and it routes buttons, help dialogs and menu
 * items to other screens. onCreate wires listeners and initializes the engine once, while onResume
 * rebuilds the whole summary each time the screen becomes visible. Scan state is shared with the
 * listener and handler classes through package-visible fields and the static cancelScan, which
 * tears down the session, both scan dialogs and the worker. Dialogs are managed through showDialog
 * ids that onCreateDialog must handle.
 */
package com.ralsavo.sd3prj.antivirus.free.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.antivirus.free.util.AppInfoUtil;
import com.ralsavo.sd3prj.antivirus.free.util.AppState;
import com.ralsavo.sd3prj.antivirus.free.util.AvEngineUtil;
import com.ralsavo.sd3prj.antivirus.free.util.DebugLog;
import com.ralsavo.sd3prj.antivirus.free.util.PreferenceHelper;
import com.ralsavo.sd3prj.antivirus.free.util.ScanState;
import com.ralsavo.sdk.av.AvException;
import com.ralsavo.sdk.av.AvScanSession;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ScanActivity extends Activity {

    /**
     * Main action buttons; each gets a listener class holding this activity.
     */
    private Button scanNowButton, updateButton, logButton;

    /**
     * Each help button has a matching help dialog id in onCreateDialog (4, 5 and 6).
     */
    private Button scanHelpButton, updateHelpButton, logHelpButton;

    /**
     * Summary value views that onResume overwrites every time the screen resumes.
     */
    private TextView scanDateText, installedPkgCountText, suspiciousPkgText, //
	    pkgWithAdsText, signatureVersionText;

    /**
     * Package-visible, unlike the other views, so classes in this package can update it directly.
     */
    TextView lastCheckSignatureText;

    /**
     * When non-null, onPause dismisses it and clears AppState.isProgressShowing. The field itself
     * is never reset here, so later pauses dismiss the same dialog again.
     */
    protected ProgressDialog progressDialog;

    /**
     * Built for dialog id 10; cancelScan zeroes its progress, dismisses it and sets it to null.
     */
    protected ProgressDialog scanProgressDialog;

    /**
     * Also built for dialog id 10 but not returned from onCreateDialog. cancelScan dismisses it
     * and sets it to null.
     */
    protected AlertDialog scanCancelDialog;

    /**
     * cancelScan calls cancel on this without a null check, so a worker must be assigned before
     * cancelScan runs.
     */
    ScanWorker scanWorker = null;

    /**
     * cancelScan cancels this session only when it is non-null.
     */
    AvScanSession scanSession;

    
    /**
     * Each activity instance creates its own handlers, and each handler is given this activity.
     */
    Handler scanHandler = new ScanHandler(this);
    Handler progressHandler = new ProgressHandler(this);
  
    // ---------------------------------------------------------------------------
    // override methods
    // ---------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
		// setContentView must run before the ad view and button lookups below.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.scan);

		AdView adView = (AdView) this.findViewById(R.id.adView_scan);
		AdRequest adRequest = new AdRequest();
		// In test mode the ad request is adjusted before it is loaded.
		if (AppState.isTestMode){

		    adRequest.setTesting(true);
		    
		}
		
		// The ad is requested on every onCreate, so a recreated activity issues a new request.
		adView.loadAd(adRequest);
		
		// register UI object
		scanNowButton = (Button) findViewById(R.id.btn_scan_now);
		updateButton = (Button) findViewById(R.id.btn_update);
		logButton = (Button) findViewById(R.id.btn_log);

		scanHelpButton = (Button) findViewById(R.id.btn_scan_help);
		updateHelpButton = (Button) findViewById(R.id.btn_update_help);
		logHelpButton = (Button) findViewById(R.id.btn_log_help);

		scanDateText = (TextView) findViewById(R.id.scan_summary_date_value);
		installedPkgCountText = (TextView) findViewById(R.id.scan_summary_pkg_installed_value);
		suspiciousPkgText = (TextView) findViewById(R.id.scan_summary_suspicious_pkg_value);
		pkgWithAdsText = (TextView) findViewById(R.id.scan_summary_pkg_with_ads_value);
		signatureVersionText = (TextView) findViewById(R.id.scan_signature_version_value);
		lastCheckSignatureText = (TextView) findViewById(R.id.scan_last_check_signature_value);

		// register handler
		scanNowButton.setOnClickListener(new ScanNowListener(this));
		// Each listener receives this activity so it can reach the fields and dialogs above.
		updateButton.setOnClickListener(new UpdateClickListener(this));
		logButton.setOnClickListener(new LogClickListener(this));
		
		scanHelpButton.setOnClickListener(new ScanHelpListener(this));
		updateHelpButton.setOnClickListener(new UpdateHelpListener(this));
		logHelpButton.setOnClickListener(new LogHelpListener(this));
		
		// The engine is initialized with the application context. A failure is only printed, so
		// onCreate continues and the later signature-version call reports its own exception.
		try {
			AvEngineUtil.init(this.getApplicationContext());
		} catch (AvException e) {
			e.printStackTrace();
		}

    }
    
    @Override
    public void onResume() {
	// Everything below is recomputed on each resume, so changes saved by a scan elsewhere appear
	// as soon as this screen returns.
	super.onResume();
	

	// set last check signature
	lastCheckSignatureText.setText(PreferenceHelper.getString(this.getApplicationContext(), //# shared value of key "LastCheckSig"
		"LastCheckSig", "", "ScanState"));

	// A null result means no scan has been recorded. Otherwise the value is a comma-separated list
	// whose last field is a millisecond timestamp and also names the per-scan preference file.
	String dateStamp = PreferenceHelper.getString(this.getApplicationContext(), "SCANTIMESTRING", null,
		"SCANRESULTTIME");
	
	// No scan recorded yet: the date is blank, the package count comes live from PackageManager,
	// and both counts show zero.
	if (dateStamp == null) {
	    // set scan date
	    scanDateText.setText("");
	    // set installed package count
	    int pkgCnt = getPackageManager()
		    .getInstalledPackages(PackageManager.GET_DISABLED_COMPONENTS)
		    .size();
	    installedPkgCountText.setText(Integer
		    .toString(pkgCnt));
	    // set package with ads count
	    pkgWithAdsText.setText(Integer.toString(0));

	    Typeface tf = suspiciousPkgText.getTypeface();
	    suspiciousPkgText.setTextColor(getResources().getColor(
		    R.color.yellow));
	    suspiciousPkgText.setTypeface(tf, Typeface.NORMAL);
	    // 0 - 0 evaluates to 0, so the view shows "0" in normal yellow.
	    suspiciousPkgText.setText(Integer.toString(0 - 0));
	    
	} else {
	   
	    // 9223372036854775807 is Long.MAX_VALUE. A trailing field with that value is stripped, so
	    // the timestamp before it becomes the last field. For example,
	    // "x,123456,9223372036854775807" becomes "x,123456" and the date field is "123456".
	    if( dateStamp.endsWith(",9223372036854775807") ){
		dateStamp = dateStamp.replace(",9223372036854775807", "");
	    }
	    
	    // Long.parseLong below throws NumberFormatException if the last field is not numeric, and
	    // nothing here catches it.
	    String strs[] = dateStamp.split(",");
	    String date = strs[strs.length - 1];

	    Calendar cal = Calendar.getInstance();
	    cal.setTimeInMillis(Long.parseLong(date));
	    Date resultTime = cal.getTime();

	    // In the pattern, HH gives hours 0 to 23, so midnight prints as 00.
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss",
		    Locale.ENGLISH);
	    // set scan date
	    scanDateText.setText(sdf.format(resultTime));

	    // set installed package count
	    int pkgCnt = PreferenceHelper.getInt(this.getApplicationContext(), "pkgInstalled",
		    "SCANRESULT_" + date);
	    // A stored count of zero or less is treated as absent and replaced by the live
	    // installed-package count.
	    if (pkgCnt <= 0) {
		pkgCnt = getPackageManager().getInstalledPackages(
			PackageManager.GET_DISABLED_COMPONENTS).size();
	    }
	    installedPkgCountText.setText(Integer.toString(pkgCnt));

	    // set suspicious package
	    int resultCnt = PreferenceHelper.getInt(this.getApplicationContext(), "malwareCnt",
		    "SCANRESULT_" + date);
	    // The ad count comes from the same per-scan file as the malware count.
	    int adResultCnt = PreferenceHelper.getInt(this.getApplicationContext(), "adCnt",
		    "SCANRESULT_" + date);

	    pkgWithAdsText.setText(Integer.toString(adResultCnt));

	    Typeface tf = suspiciousPkgText.getTypeface();
	    // For example, malwareCnt 5 and adCnt 2 give red bold text showing "3". A count of 0 gives
	    // yellow normal text. A negative count leaves whatever color and style the view already
	    // had.
	    if (resultCnt > 0) {
		// set suspicious package color
		suspiciousPkgText.setTextColor(getResources()
			.getColor(R.color.red));
		suspiciousPkgText.setTypeface(tf, Typeface.BOLD);
	    } else if (resultCnt == 0) {
		suspiciousPkgText.setTextColor(getResources().getColor(
			R.color.yellow));
		suspiciousPkgText.setTypeface(tf, Typeface.NORMAL);
	    } 
		// The displayed suspicious figure is the malware count minus the ad count, not the raw
		// malware count.
		suspiciousPkgText.setText(Integer.toString(resultCnt
			- adResultCnt));
	    
	}
	
	// set signature update version
	String sigVersion = null;
	// If getSignatureVersion throws, sigVersion stays null and the default string is shown.
	try {
		sigVersion = AvEngineUtil.getSignatureVersion();
	} catch (AvException e) {
		e.printStackTrace();
	}
	
	// A null version is logged and replaced by the default update-status text.
	if (sigVersion == null) {
	    DebugLog.debug("signature version is null");
	    signatureVersionText.setText((String) getText(R.string.ui_scan_update_status_default));
	} else {
	    signatureVersionText.setText(sigVersion);
	}
    }
 
    @Override
    protected void onPause() {
		// Dismissing on pause keeps the progress dialog's window from outliving the visible
		// activity.
		super.onPause();
		if (progressDialog != null) {
		    progressDialog.dismiss();
		    AppState.isProgressShowing = false;
		}
    }

    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 0 to 5 must match the cases in onOptionsItemSelected. The order argument equals
		// the id, so the items appear in the order added.
		menu.add(0, 0, 0, getString(R.string.menu_exclusion)).setIcon(
			R.drawable.ico_exclusionlist);
		menu.add(0, 1, 1, getString(R.string.menu_schedule)).setIcon(
			R.drawable.ico_clock);
		menu.add(0, 2, 2, getString(R.string.menu_search)).setIcon(
			R.drawable.ico_search);
		menu.add(0, 3, 3, getString(R.string.menu_about)).setIcon(
			R.drawable.ico_about);
		menu.add(0, 4, 4, getString(R.string.menu_upgrade)).setIcon(
			R.drawable.ico_upgrade);
		menu.add(0, 5, 5, getString(R.string.menu_info)).setIcon(
			R.drawable.ico_info);
	
		return super.onCreateOptionsMenu(menu);
    }

    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		// The switch keys on the ids assigned in onCreateOptionsMenu. Unknown ids fall through to
		// the default handling.
		switch (item.getItemId()) {
		case 0:
		    Intent i_exclusion = new Intent();
		    i_exclusion.setClass(ScanActivity.this,
			    ExclusionListActivity.class);
		    // The exclusion, search and info screens start with CLEAR_TOP and NEW_TASK, while the
		    // schedule screen starts with no flags.
		    i_exclusion.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
			    | Intent.FLAG_ACTIVITY_NEW_TASK);
		    startActivity(i_exclusion);
		    break;
		case 1:
		    Intent i_schedule = new Intent();
		    i_schedule.setClass(ScanActivity.this,
			    ScanScheduleActivity.class);
		    startActivity(i_schedule);
		    break;
		case 2:
		    Intent i_search = new Intent();
		    i_search.setClass(ScanActivity.this, SearchDescActivity.class);
		    i_search.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
			    | Intent.FLAG_ACTIVITY_NEW_TASK);
		    
		    startActivity(i_search);
		    break;
		case 3:
		    // Goes through the managed-dialog mechanism, so onCreateDialog case 8 builds the about
		    // dialog the first time it is shown.
		    showDialog(8);
		    break;
		case 4:
		    // Opens the upgrade listing through ACTION_VIEW. If no installed app handles the URI,
		    // startActivity throws ActivityNotFoundException.
		    Intent i = new Intent(Intent.ACTION_VIEW);

		    i.setData(Uri
			    .parse("https://play.google.com/store/apps/details?id=com.ralsavo.sd3prj.premium&feature=search_result"));
		    startActivity(i);
		    
		    break;
		case 5:
		    Intent i_info = new Intent();
		    i_info.setClass(ScanActivity.this, InfoActivity.class);
		    i_info.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
			    | Intent.FLAG_ACTIVITY_NEW_TASK);
		    startActivity(i_info);
		    break;
		
		}
	
		// The superclass result is returned even when a case above handled the item.
		return super.onOptionsItemSelected(item);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
		// Stays null for any id not listed below, so showDialog with such an id gets no dialog.
		Dialog diag = null;
	
		LayoutInflater factory = LayoutInflater.from(this);
	
		// The about layout is inflated for every id, but only case 8 uses it.
		final View aboutView = factory.inflate(R.layout.about, null);
	
		switch (id) {
		case 4:
		    // for scan help state
		    diag = new AlertDialog.Builder(this)
			    .setIcon(R.drawable.icon)
			    .setTitle(R.string.ui_device_lost_setting_dialog_help)
			    .setMessage(R.string.ui_scan_help)
			    .setPositiveButton(R.string.ui_dialog_btn_ok,
				    new ScanHelpOkListener(this)).create();
		    break;
		case 5:
		    // for update help
		    diag = new AlertDialog.Builder(this)
			    .setIcon(R.drawable.icon)
			    .setTitle(R.string.ui_device_lost_setting_dialog_help)
			    .setMessage(R.string.ui_update_help)
			    .setPositiveButton(R.string.ui_dialog_btn_ok,
				    new UpdateHelpOkListener(this)).create();
		    break;
		case 6:
		    // for scan log help
		    diag = new AlertDialog.Builder(this)
			    .setIcon(R.drawable.icon)
			    .setTitle(R.string.ui_device_lost_setting_dialog_help)
			    .setMessage(
				    String.format(this
					    .getString(R.string.ui_log_help),
					    20))
			    .setPositiveButton(R.string.ui_dialog_btn_ok,
				    new LogHelpOkListener(this)).create();
		    break;
		case 7:
		    // for scan mode
		    CharSequence[] modeItems = { //
			    getString(R.string.scan_mode_system), //
			    getString(R.string.scan_mode_full), //
			    getString(R.string.scan_mode_custom), //
		    };
	
		    diag = new AlertDialog.Builder(this)
			    .setTitle(getString(R.string.scan_mode_title))
			    .setItems(modeItems, new ScanModeListener(this))
			    .create();
		    break;
		case 8:
		    // for about dialog
		    TextView about1 = (TextView) aboutView
			    .findViewById(R.id.about_txt1);
		    TextView about2 = (TextView) aboutView
			    .findViewById(R.id.about_txt2);
		    TextView about3 = (TextView) aboutView
			    .findViewById(R.id.about_txt3);
		    TextView about4 = (TextView) aboutView
			    .findViewById(R.id.about_txt4);
		    TextView about5 = (TextView) aboutView
			    .findViewById(R.id.about_txt5);
		    TextView about6 = (TextView) aboutView
			    .findViewById(R.id.about_txt6);
		    TextView contact = (TextView) aboutView
			    .findViewById(R.id.about_link_to_ralsavo);

		    // The first about line joins the intro text, the app version name, a fixed build
		    // label, and "test" only in test mode.
		    about1.setText(new StringBuilder().append(this.getText(R.string.dialog_about_txt1))
				    .append(AppInfoUtil.getVersionName(this.getApplicationContext()))
				    .append(" build 25695 ")
				    .append(AppState.isTestMode ? "test" : "").toString());
		    about2.setText(this.getText(R.string.dialog_about_txt2));
		    about3.setText(this.getText(R.string.dialog_about_txt3));
		    about4.setText(this.getText(R.string.dialog_about_txt4));
		    about5.setText(this.getText(R.string.dialog_about_txt5));
		    about6.setText(this.getText(R.string.dialog_about_txt6));
		    contact.setText(this.getText(R.string.dialog_about_link_to_ralsavo));
	
		    diag = new AlertDialog.Builder(this)
			    .setIcon(R.drawable.icon)
			    .setTitle(R.string.app_name)
			    .setView(aboutView)
			    .setPositiveButton(R.string.ui_dialog_btn_ok,
				    new AboutOkListener(this)).create();
		    break;
		case 10:
		    // for scan progress
		    scanCancelDialog = new AlertDialog.Builder(this)
			    .setCancelable(false)
			    .setIcon(R.drawable.icon)
			    .setTitle(
				    getString(R.string.ui_scan_sdcard_dialog_title))
			    .setPositiveButton(getString(R.string.ui_scan_result_list_alert_dialog_cancel),
				    new ScanCancelListener(this)).create();
	
		    scanProgressDialog = new ProgressDialog(this);
		    scanProgressDialog.setIcon(R.drawable.icon);
		    scanProgressDialog.setTitle(getString(R.string.ui_scan_dialog_title));
		    scanProgressDialog
			    .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		    scanProgressDialog.setProgress(0);
		    // Because the dialog is not cancelable, back does not close it; only the negative
		    // button can stop the scan.
		    scanProgressDialog.setCancelable(false);
		    scanProgressDialog.setMessage(getString(R.string.ui_scan_dialog_title));
	
		    scanProgressDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
			    getString(R.string.ui_scan_result_list_alert_dialog_cancel),
			    new ProgressCancelListener(this));

		    // The progress dialog is both stored in its field and returned, so handler code and
		    // cancelScan can reach the same object the system shows.
		    diag = scanProgressDialog;
		    break;
		}
	
		return diag;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes this activity and sends the user to the home screen instead of any earlier
		// activity. The repeat-count check ignores auto-repeat.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
		    finish();
		    Intent intent = new Intent();
		    intent.setAction(Intent.ACTION_MAIN);
		    intent.addCategory(Intent.CATEGORY_HOME);
		    startActivity(intent);
		    return true;
	
		} else {
		    return super.onKeyDown(keyCode, event);
		}
    }

    // cancel the running scan and close the scan dialogs
    static void cancelScan(ScanActivity activity) {
		// The session is cancelled first, then both dialogs are closed and their fields set to
		// null.
		if (activity.scanSession != null) {
		    activity.scanSession.cancelScan();
		}
		if (activity.scanCancelDialog != null) {
		    activity.scanCancelDialog.dismiss();
		    activity.scanCancelDialog = null;
		}
		if (activity.scanProgressDialog != null) {
		    activity.scanProgressDialog.setProgress(0);
		    activity.scanProgressDialog.dismiss();
		    activity.scanProgressDialog = null;
		    // removeDialog(10) drops the cached dialog, so the next showDialog(10) runs
		    // onCreateDialog again and rebuilds both fields that were just nulled.
		    activity.removeDialog(10);
		}
		activity.scanWorker.cancel();
		// Clears the shared scanning flag after the worker is told to cancel.
		ScanState.manualScanning = false;
    }
}
