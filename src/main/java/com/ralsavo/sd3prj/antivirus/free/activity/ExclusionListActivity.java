/*
 * Shows the apps on the scan exclusion list and lets the user put them back in scope or uninstall
 * them. A LoadExclusionTask or DeleteAllTask runs behind a non-cancelable progress dialog and
 * reports to loadHandler or deleteHandler. Long clicks open three ActionDialog choices whose
 * listeners call the static uninstallItem and includeItem with this activity and a row position.
 * Both helpers record the row in selectedPosition and act only on entries whose source type is
 * PackageInfo; inclusions are saved through ScanManager.saveExclusionList.
 */
package com.ralsavo.sd3prj.antivirus.free.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.antivirus.free.util.ScanFileItem;
import com.ralsavo.sd3prj.antivirus.free.util.ScanManager;
import com.ralsavo.sd3prj.antivirus.free.util.ScanState;
import com.ralsavo.sdk.av.AvException;
import com.ralsavo.sdk.av.AvScanFile;

import java.util.ArrayList;

public class ExclusionListActivity extends Activity
{
    ListView list;
    ExclusionAdapter adapter;
    ProgressDialog progressDialog; 

    /**
     * -1 means no row is chosen; both item helpers skip all work when handed it.
     */
    int selectedPosition = -1;
    
    /**
     * Pixel widths converted from fixed dp sizes in onCreate.
     */
    int smallWidth, mediumWidth, largeWidth;
    
    ExclusionHelper helper = null;
    ArrayList items = new ArrayList();
    
    final Handler loadHandler = new LoadHandler(this);
    final Handler deleteHandler = new DeleteHandler(this);
    
    /**
     * Only drops the reference; dismissing the dialog is left to whoever calls this.
     */
    static void clearProgressDialog(ExclusionListActivity activity)
    {
    	activity.progressDialog = null;
    }
    
    static void uninstallItem(ExclusionListActivity activity, int position)
    {
    	activity.selectedPosition = position;
    	if (activity.selectedPosition != -1)
    	{
    		ScanFileItem item = (ScanFileItem)activity.items.get(activity.selectedPosition);
    		if (item.getSourceType() == AvScanFile.SourceType.PackageInfo)
    		{
    			PackageManager packageManager = activity.getPackageManager();
    			PackageInfo packageInfo;
    			// If the package is no longer found, the error is printed and packageInfo stays
    			// null.
    			try
    			{
    				packageInfo = packageManager.getPackageInfo(item.getPackageName(),
    						PackageManager.GET_SIGNATURES | PackageManager.GET_DISABLED_COMPONENTS);
    			}
    			catch (PackageManager.NameNotFoundException e1)
    			{
    				e1.printStackTrace();
    				packageInfo = null;
    			}
    			// Only an entry that is not yet handled, still installed and not removed can be
    			// uninstalled; otherwise the call does nothing.
    			if (!item.isHandled() && item.isInstalled() && !item.isRemoved())
    			{
    				if (item.getPackageName().equalsIgnoreCase("com.ralsavo.sd3prj.antivirus.free"))
    				{
    					// this app cannot uninstall itself
    					Toast.makeText(activity, R.string.ui_scan_result_cannot_remove, Toast.LENGTH_SHORT).show();
    				}
    				else if (!item.isRemoved() && item.getSourceType() == AvScanFile.SourceType.PackageInfo
    						&& item.isInstalled() && packageInfo != null
    						&& (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
    				{
    					// system apps cannot be uninstalled
    					Toast.makeText(activity, R.string.dialog_system_app_msg, Toast.LENGTH_SHORT).show();
    				}
    				else
    				{
    					// The flag is set before handing off to the system uninstall screen, whose
    					// ACTION_DELETE intent takes a package: URI built from the entry's package
    					// name.
    					ScanState.uninstalling = true;
    					Uri uri = Uri.fromParts("package",
    							((ScanFileItem)activity.items.get(activity.selectedPosition)).getPackageName(), null);
    					activity.startActivity(new Intent(Intent.ACTION_DELETE, uri));
    				}
    			}
    		}
    	}
    }
    
    static void includeItem(ExclusionListActivity activity, int position)
    {
    	activity.selectedPosition = position;
    	if (activity.selectedPosition != -1)
    	{
    		ScanFileItem item = (ScanFileItem)activity.items.get(activity.selectedPosition);
    		if (item.getSourceType() == AvScanFile.SourceType.PackageInfo)
    		{
    			// The adapter is notified right away and again after the helper refresh and the
    			// save, so the list redraws from whatever state those steps leave.
    			ScanManager.removeFromExclusionList(item);
    			activity.adapter.notifyDataSetChanged();
    			Toast.makeText(activity, activity.getText(R.string.ui_exclusion_list_msg_remove_successfully),
    					Toast.LENGTH_SHORT).show();
    			// Checked after the removal, so the no-entry toast follows the success toast when
    			// the last excluded app is included back.
    			if (activity.items.size() == 0)
    			{
    				Toast.makeText(activity, activity.getText(R.string.ui_exclusion_list_msg_no_entry),
    						Toast.LENGTH_SHORT).show();
    			}
    			if (activity.helper != null)
    			{
    				activity.helper.refresh();
    			}
    			// Saved right after each inclusion rather than when leaving the screen.
    			ScanManager.saveExclusionList(activity.getApplicationContext());
    			activity.adapter.notifyDataSetChanged();
    		}
    	}
    }
    
    /** Called when the activity is first created. */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exclusion_list);
        
        list = (ListView)findViewById(R.id.list_exclusion);
        
        try
        {
			ScanManager.init(getApplicationContext());
		}
        catch (AvException e1)
        {
			e1.printStackTrace();
		}
        
        //loading dialog
        progressDialog = new ProgressDialog(this);
		// Non-cancelable, so the user waits for the load; the task is started with loadHandler to
		// report back.
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getString(R.string.dialog_loading_log));
		progressDialog.show();
        new LoadExclusionTask(this, loadHandler).start();
        
        adapter = new ExclusionAdapter(this);
        list.setAdapter(adapter);
        list.setItemsCanFocus(true);
        list.setCacheColorHint(0);
 
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Converts dp to pixels with rounding: at 240 dpi, 120 * 240 / 160 = 180, plus 0.5
        // truncates to 180; the same screen gives 375 and 300 for the other two widths.
        smallWidth = (int)(120 * metrics.densityDpi/ 160f + 0.5);
        mediumWidth = (int)(250 * metrics.densityDpi/ 160f + 0.5);
        largeWidth = (int)(200 * metrics.densityDpi/ 160f + 0.5);
        
        // Touches on the list go through a gesture detector wrapped by ListTouchListener.
        final GestureDetector gestureDetector = new GestureDetector(new GestureListener(this));
        ListTouchListener listTouch = new ListTouchListener(this, gestureDetector);
		list.setOnTouchListener(listTouch);
		
        ActionDialog uninstallAlert = new ActionDialog();
        uninstallAlert.setTitle((String)this.getText(R.string.ui_exclusion_list_alert_dialog_uninstall));
        uninstallAlert.setIcon(getResources().getDrawable(R.drawable.qa_uninstall));
        uninstallAlert.setOnClickListener(new UninstallActionListener(this));
        
        ActionDialog includeAlert = new ActionDialog();
        includeAlert.setTitle((String)this.getText(R.string.ui_exclusion_list_alert_dialog_include));
        includeAlert.setIcon(getResources().getDrawable(R.drawable.qa_include_app));
        includeAlert.setOnClickListener(new IncludeActionListener(this));
        
        ActionDialog cancelAlert = new ActionDialog();
        cancelAlert.setTitle((String)this.getText(R.string.ui_exclusion_list_alert_dialog_cancel));
        cancelAlert.setIcon(getResources().getDrawable(R.drawable.qa_cancel));
        cancelAlert.setOnClickListener(new CancelActionListener(this));
        
        // All three action dialogs are built once here and handed together to the long-click
        // listener.
        list.setOnItemLongClickListener
        	(new ItemLongClickListener(this, uninstallAlert, includeAlert, cancelAlert));
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();
    	adapter.notifyDataSetChanged();
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
    	MenuItem menuItem;
    	
    	menuItem = menu.add(0, 0, 0, getString(R.string.menu_refresh));
    	menuItem.setIcon(R.drawable.ico_refresh);

    	menuItem = menu.add(0, 1, 1, getString(R.string.menu_delete_all));
    	menuItem.setIcon(R.drawable.ico_delete);
    	
		return super.onCreateOptionsMenu(menu);
	}

    @Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			// Id 0 reloads the list and id 1 runs DeleteAllTask. Each replaces progressDialog with
			// a new non-cancelable one before starting its task.
			case 0:
			{
				//loading log dialog
				progressDialog = new ProgressDialog(this);
				progressDialog.setCancelable(false);
				progressDialog.setMessage(getString(R.string.dialog_loading_log));
				progressDialog.show();
				new LoadExclusionTask(this, loadHandler).start();
			}
			break;
			case 1:
			{
				progressDialog = new ProgressDialog(this);
				progressDialog.setCancelable(false);
				progressDialog.setMessage(getString(R.string.dialog_loading_log));
				progressDialog.show();
				new DeleteAllTask(this, deleteHandler).start();
			}
			break;
		}

		return super.onOptionsItemSelected(item);
	}
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) 
 	    {
			// Back finishes this screen and starts ScanActivity with no extra flags; the event is
			// consumed.
			finish();
			Intent intent = new Intent();
			intent.setClass(ExclusionListActivity.this, ScanActivity.class);
			startActivity(intent);
        	
   	       	return true;
 		}
 		return super.onKeyDown(keyCode, event);
	}
}
