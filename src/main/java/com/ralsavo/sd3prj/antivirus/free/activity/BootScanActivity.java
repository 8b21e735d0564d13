/*
 * Gates entry to the scan screen on a static scanDone flag. While the flag is false, each resume
 * starts a fresh BootScanTimer and shows a non-cancelable countdown dialog. Once setScanDone has
 * flipped the flag, resuming forwards to ScanActivity instead. Dialogs are built on demand in
 * onCreateDialog, and button handling goes to listener objects that receive this activity.
 */
package com.ralsavo.sd3prj.antivirus.free.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.ralsavo.sd3prj.antivirus.free.R;

public class BootScanActivity extends Activity{
	/**
	 * Static, so it is shared by every instance and lasts for the life of the process; nothing
	 * here resets it to false.
	 */
	static boolean scanDone = false;
	CountDownTimer countDownTimer;
	
	//bootScan Dialog
	static final int DIALOG_BOOT_SCAN = 1;
	static final int DIALOG_BOOT_SCAN_COUNT_DOWN = 2;

	static void setScanDone(){
		scanDone = true;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onResume(){
    	super.onResume();
    	if (scanDone == false){
    		// A new timer is created on every resume while the flag is false; the one of an earlier
    		// resume is cancelled first, so only the latest one runs.
    		if (countDownTimer != null){
    			countDownTimer.cancel();
    		}
    		countDownTimer = new BootScanTimer(this).start();
    		showDialog(DIALOG_BOOT_SCAN_COUNT_DOWN);
    	}else{
    		//start ScanActivity
			Intent intent = new Intent();
			intent.setClass(BootScanActivity.this, ScanActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
    	}
    }
    
	@Override
    protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		
		switch(id)
		{
			case DIALOG_BOOT_SCAN:
			{	
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setIcon(R.drawable.icon);
				builder.setTitle(R.string.app_name);
				builder.setMessage(R.string.dialog_boot_scan_msg);
				// Not cancelable, so the back key cannot dismiss it and only the OK or Cancel
				// listener ends it.
				builder.setCancelable(false);		
				
				builder.setPositiveButton(R.string.ui_dialog_btn_ok, new BootScanPositiveListener(this));
				builder.setNegativeButton(R.string.ui_dialog_btn_cancel, new BootScanNegativeListener(this));
				
				dialog = builder.create();			
				break;
			}
			case DIALOG_BOOT_SCAN_COUNT_DOWN:
			{	
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setIcon(R.drawable.icon);
				builder.setTitle(R.string.app_name);
				builder.setMessage(R.string.dialog_boot_scan_count_down_msg);
				builder.setCancelable(false);		
				
				builder.setNeutralButton(R.string.ui_dialog_btn_cancel, new BootScanNeutralListener(this));
				
				dialog = builder.create();			
				break;
			}
		}

		return dialog;
	}
}
