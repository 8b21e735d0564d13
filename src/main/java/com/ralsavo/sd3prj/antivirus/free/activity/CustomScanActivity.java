/*
 * Lets the user browse external storage and pick folders or files to scan. onCreate fills the list
 * from the storage root, and loadDirectory rebuilds the shared entries list and tells fileAdapter
 * to redraw. Navigation buttons, item clicks and long clicks go to listener objects that receive
 * this activity. Dialogs are created on demand by id in onCreateDialog, and stopScan undoes a scan
 * in progress by cancelling the session, tearing down those dialogs and clearing
 * ScanState.manualScanning. Back returns to ScanActivity.
 */
package com.ralsavo.sd3prj.antivirus.free.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.antivirus.free.util.MessageUtil;
import com.ralsavo.sd3prj.antivirus.free.util.ScanManager;
import com.ralsavo.sd3prj.antivirus.free.util.ScanState;
import com.ralsavo.sdk.av.AvException;
import com.ralsavo.sdk.av.AvScanSession;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class CustomScanActivity extends Activity
{
   private ListView fileList;

   private Button scanButton;
   private Button cancelButton;
   private ImageButton prevButton;
   private ImageButton homeButton;
   TextView pathView;
   
   String rootPath;
   String currentPath;
   FileAdapter fileAdapter;
   protected AlertDialog alertDialog;
   
   AvScanSession scanSession;
   
	private final int DIALOG_SCAN_CONFIRM = 1;
	private final int DIALOG_FOLDER_MENU = 2;
	private final int DIALOG_ITEM_MENU = 3;
   
   int selectedIndex = 0;
   /**
    * Holds absolute path strings for the directory now shown; loadDirectory clears and refills
    * this same list rather than replacing it.
    */
   ArrayList entries = new ArrayList();
   
   private final Handler mainHandler = new Handler();
   ScanTask scanTask = null;
   Handler scanHandler = new CustomScanHandler(this);
   
   /** Called when the activity is first created. */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdcard_browser);
        
        scanButton = (Button)findViewById(R.id.scan_btn);
        cancelButton = (Button)findViewById(R.id.calcel_btn);
        fileList = (ListView)findViewById(R.id.sd_filelist);
        prevButton = (ImageButton)findViewById(R.id.btn_prev);
        homeButton = (ImageButton)findViewById(R.id.btn_home);
        pathView = (TextView)findViewById(R.id.dir_path);
        
        fileAdapter = new FileAdapter(this);
        fileList.setAdapter(fileAdapter);
        fileList.setItemsCanFocus(true);
        fileList.setCacheColorHint(0);
        
        // Only a mounted card is listed; otherwise the user is told to mount it and no directory
        // is loaded.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
			rootPath = Environment.getExternalStorageDirectory().getPath();
			currentPath = rootPath;
			pathView.setText(currentPath);
			loadDirectory(currentPath);
        }
        else
        {
        	rootPath = "";
        	currentPath = rootPath;
        	MessageUtil.show(CustomScanActivity.this, getString(R.string.sdcard_need_mount));
 			pathView.setText(getString(R.string.sdcard_need_mount));
        }
        
        prevButton.setOnClickListener(new PrevClickListener(this));
        homeButton.setOnClickListener(new HomeClickListener(this));
        scanButton.setOnClickListener(new ScanClickListener(this));
        cancelButton.setOnClickListener(new CancelClickListener(this));
        
        // A failed engine setup is only printed; the activity still finishes building its UI.
        try
        {
			ScanManager.init(getApplicationContext());
		}
        catch (AvException e1)
        {
			e1.printStackTrace();
		}
        
        fileList.setOnItemClickListener(new FileItemClickListener(this));
        fileList.setOnItemLongClickListener(new FileItemLongClickListener(this));
    }
    
    final void loadDirectory(String path)
    {
    	ArrayList directoryEntries = new ArrayList();
		ArrayList fileEntries = new ArrayList();

		ArrayList hiddenEntries = new ArrayList();
		ArrayList otherEntries = new ArrayList();
		
		// Cleared first, so a null path, or one that is not a readable directory, leaves an empty
		// list.
		entries.clear();

		if (path != null)
		{
			File directory = new File(path);
			if (directory.isDirectory())
			{
				String[] names = directory.list();
				if (names != null)
				{
					for (int i = 0; i < names.length; i++)
					{
						// Because directories and regular files are tested first, the hidden and
						// absolute branches only catch entries that are neither, and an entry
						// matching no branch is dropped.
						File file = new File(path + "/" + names[i]);
						if (file.isDirectory())
						{
							directoryEntries.add(file.getAbsolutePath());
						}
						else if (file.isFile())
						{
							fileEntries.add(file.getAbsolutePath());
						}
						else if (file.isHidden())
						{
							hiddenEntries.add(file.getAbsolutePath());
						}
						else if (file.isAbsolute())
						{
							otherEntries.add(file.getAbsolutePath());
						}
					}
				}
			}
			
			
			// Groups are appended in a fixed order (other, hidden, directories, then files), each
			// sorted by full path. For example, a folder holding b.txt, a subfolder a and c.txt
			// lists .../a, .../b.txt, .../c.txt.
			if (otherEntries.size() > 0)
			{
				Collections.sort(otherEntries);
				entries.addAll(otherEntries);
			}
			if (hiddenEntries.size() > 0)
			{
				Collections.sort(hiddenEntries);
				entries.addAll(hiddenEntries);
			}
			if (directoryEntries.size() > 0)
			{
				Collections.sort(directoryEntries);
				entries.addAll(directoryEntries);
			}
			if (fileEntries.size() > 0)
			{
				Collections.sort(fileEntries);
				entries.addAll(fileEntries);
			}
		}
		
		fileAdapter.notifyDataSetChanged();

		
		// Scrolls back to the first row so a newly opened folder is not shown at the old scroll
		// position.
		fileList.setSelection(0);
    }

    @Override
	protected void onPause()
	{
		super.onPause();
		
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
	}
    
	@Override
	public void onResume()
	{
		super.onResume();
		// Redraws the rows on return so they reflect entries changed while the activity was
		// paused.
		fileAdapter.notifyDataSetChanged();
	}
	
	// cancels a running scan and closes all scan dialogs
	static void stopScan(CustomScanActivity activity)
	{
		if (activity.scanSession != null)
		{
			activity.scanSession.cancelScan();
		}
		if (activity.alertDialog != null)
		{
			activity.alertDialog.dismiss();
			activity.alertDialog = null;
		}
		// removeDialog discards the cached managed dialogs, so the next showDialog calls
		// onCreateDialog again. This also refreshes the menu titles, which capture currentPath
		// only when built.
		activity.removeDialog(activity.DIALOG_FOLDER_MENU);
		activity.removeDialog(activity.DIALOG_ITEM_MENU);
		activity.removeDialog(activity.DIALOG_SCAN_CONFIRM);
		activity.scanTask.abortScan();
		// Cleared last, after the session, dialogs and task have been told to stop.
		ScanState.manualScanning = false;
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{

		Dialog dialog = null;
		switch(id)
		{
			case DIALOG_SCAN_CONFIRM:
			{	
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setCancelable(false);
				builder.setIcon(R.drawable.icon);
				builder.setMessage(getString(R.string.ui_scan_dialog_title));
				builder.setTitle(getString(R.string.ui_scan_sdcard_dialog_title));
				builder.setPositiveButton(getString(R.string.ui_scan_result_list_alert_dialog_cancel),
						new CancelDialogListener(this));
				
				// Kept in alertDialog so stopScan can dismiss it directly as well as removing it
				// by id.
				alertDialog = builder.create();
				dialog = alertDialog;
			}
			break;
			case DIALOG_FOLDER_MENU:
			{
				CharSequence[] items = {getString(R.string.sdcard_folder_open),
										getString(R.string.ui_main_btn_scan)};
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	        // The title is read from currentPath once, when the dialog is first created.
    	        builder.setTitle(currentPath);
    	        builder.setItems(items, new FolderMenuListener(this));
    	        dialog = builder.create();
			}
			break;
			case DIALOG_ITEM_MENU:
			{
				CharSequence[] items = {getString(R.string.menu_delete),
										getString(R.string.ui_main_btn_scan)};
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	        builder.setTitle(currentPath);
    	        builder.setItems(items, new ItemMenuListener(this));
    	        dialog = builder.create();
			}
			break;
		}
		return dialog;
		
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// A repeat count of 0 reacts only to the first press, not to auto-repeats while the key is
		// held; returning true consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) 
 	    {
			finish();
			Intent intent = new Intent();
			intent.setClass(CustomScanActivity.this, ScanActivity.class);
			// CLEAR_TOP with NEW_TASK finishes anything above an existing ScanActivity in its task
			// instead of stacking a new copy on top.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
        	
   	       	return true;
 		}
 		return super.onKeyDown(keyCode, event);
	}
}
