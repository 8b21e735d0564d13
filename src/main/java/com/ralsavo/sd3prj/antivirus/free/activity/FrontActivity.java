/*
 * Acts as the launch screen. onCreate re-arms any weekly scan alarm saved in preferences and
 * records the UI language. Each resume then forwards to the main screens when ScanState reports a
 * license, or, while a license check is pending, shows a progress dialog and posts a
 * LicenseCheckRunnable. openMainScreen routes to ScanResultActivity when launched from a
 * notification and to ScanActivity otherwise. checkExpired compares stored license data with
 * today's date and calls KmsAuthenticator.authenticate when it is stale.
 */
package com.ralsavo.sd3prj.antivirus.free.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.antivirus.free.service.ScanScheduleReceiver;
import com.ralsavo.sd3prj.antivirus.free.util.AlarmScheduler;
import com.ralsavo.sd3prj.antivirus.free.util.AlarmType;
import com.ralsavo.sd3prj.antivirus.free.util.KmsAuthenticator;
import com.ralsavo.sd3prj.antivirus.free.util.LicenseVerifier;
import com.ralsavo.sd3prj.antivirus.free.util.DebugLog;
import com.ralsavo.sd3prj.antivirus.free.util.PreferenceHelper;
import com.ralsavo.sd3prj.antivirus.free.util.ScanState;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FrontActivity extends Activity{
	private ProgressDialog progressDialog;
	private Handler handler;
	
	//scheduleTime
	private static boolean[] weekdayEnabled = new boolean[7];
	private static int scheduleHour = 0;
	private static int scheduleMinute = 0;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.front);
        
        //schedule Alarm
        String scheduleTime = PreferenceHelper.getString(getApplicationContext(), "ScheduleTime", "0,0,0,0,0,0,0,0,0","ScanState");
        // The saved string holds nine comma-separated fields: seven weekday flags, then hour and
        // minute. The all-zero default sets no flag, so no alarm is scheduled. For example,
        // 0,1,0,0,0,0,0,22,30 enables only the second flag and schedules for 22:30.
        String[] scheduleFields =  scheduleTime.split(",");
        boolean setAlarm = false;
        
        int i;
        for(i = 0; i < 7; i++){
        	if(scheduleFields[i].equalsIgnoreCase("1")){
        		setAlarm = true;
        		weekdayEnabled[i] = true;
        	}
        	else{
        		weekdayEnabled[i] = false;
        	}              	
        }
        
        scheduleHour = Integer.parseInt(scheduleFields[7]);
        scheduleMinute = Integer.parseInt(scheduleFields[8]);
        
        if(setAlarm){
        	Intent intent = new Intent(this, ScanScheduleReceiver.class);
        	// FLAG_CANCEL_CURRENT replaces any pending broadcast with request code 0 for this
        	// receiver, so repeated launches keep a single alarm intent.
        	PendingIntent recurringIntent =PendingIntent.getBroadcast(getApplicationContext(), 
        			0, 
        			intent, 
        			PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        	AlarmScheduler.schedule(getApplicationContext(), scheduleHour, scheduleMinute, recurringIntent, AlarmType.SCAN_SCHEDULE);
        }
        
        //UI language
		String uiLocale = getResources().getConfiguration().locale.getLanguage();
		PreferenceHelper.putString(getApplicationContext(), "LocaleLanguage", uiLocale, "MainState");
    }
    
    @Override
    public void onResume(){
    	super.onResume();

    	if (ScanState.licensed){
    		openMainScreen();
    	} else if (ScanState.licenseCheckPending){
    		progressDialog = new ProgressDialog(this);
    		progressDialog.setMessage(getText(R.string.lv_checking_license));
    		progressDialog.show();
		
    		handler = new Handler();
    		// Posting to a handler created here defers the check until after onResume returns on
    		// this thread.
    		handler.post(new LicenseCheckRunnable(this));
    	}
    }
    
	@Override
	protected void onPause(){
		super.onPause();
		
		// Dismissed when leaving so the dialog does not outlive the visible window; a later resume
		// creates a new one.
		if (progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	@Override
    protected Dialog onCreateDialog(int id){
		Dialog dialog = null;
		return dialog;
	}
	
	protected final void openMainScreen(){
		Bundle extra = getIntent().getExtras();
		
		// A notification launch is recognised by either extra. Both are removed so that a later
		// resume with the same intent goes to ScanActivity instead.
		if(extra != null && (extra.getBoolean("fromNotification") || ("Notification".equalsIgnoreCase(extra.getString("fromWhere"))))){

			getIntent().removeExtra("fromNotification");
			getIntent().removeExtra("fromWhere");
			
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putBoolean("fromNotification" , true);
			// The log time stamp is passed on, defaulting to 0 when absent.
			bundle.putLong("LogTimeStamp", extra.getLong("LogTimeStamp"));
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(FrontActivity.this, ScanResultActivity.class);
			startActivity(intent);
		}else{
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(FrontActivity.this, ScanActivity.class);
			startActivity(intent);	
		}
	}
	
	// re-authenticates when the stored license data is missing, malformed or at least 7 days old
	static void checkExpired(FrontActivity activity){
		boolean expired = false;
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		LicenseVerifier.getInstance();
		String lvData = LicenseVerifier.getLicenseData(activity.getApplicationContext());
		if(lvData != null){
			DebugLog.debug("FrontActivity_checkExpired()_lvData = " + lvData);
			String[] fields = lvData.split(",");
			if(fields.length == 3){
				// The first of the three fields is read as a yyyyMMdd number and subtracted from
				// today's as a plain integer, so a value 3 below today's gives 3 and is kept.
				int days = Integer.parseInt(today) - Integer.parseInt(fields[0]);
				if(days < 0 || days >= 7){
					expired = true;
				}
			}else{
				expired = true;
			}
		}else{
			expired = true;
		}
		if(expired){
			DebugLog.info("ticket expired...authentication with KMS server...");
			KmsAuthenticator.authenticate();
		}
	}
	
	protected final boolean isNetworkConnected(){
		//connectivityManager
		ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        
        // True only with an active, connected network that is not roaming.
        if(info != null && info.isConnected() && !info.isRoaming()){
        	return true;                  	
        }   	
		return false;
	}
}
