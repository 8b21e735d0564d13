/*
 * On package add or replace broadcasts, starts MonitorService with a copy of the broadcast marked
 * scanOnPkgAdd. On removal, deletes that package's stored scan result and saves the list. The
 * static lastPackageName lets the paired broadcasts of one update start only a single scan.
 */
package com.ralsavo.sd3prj.antivirus.free.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralsavo.sd3prj.antivirus.free.util.ScanManager;
import com.ralsavo.sd3prj.antivirus.free.util.ScanResultInfo;
import com.ralsavo.sd3prj.antivirus.free.util.ScanState;

import java.util.ArrayList;

/**
 * BroadcastReceiver assigned to monitor new application installed, or application update.
 */
public class PkgInstallReceiver extends BroadcastReceiver {
   
	// flag to prevent that broadcasting ADD and REPLACE 
	// will simultaneously be captured for package update.
    private static String lastPackageName = "";
    private Context context;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		this.context = context;
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED) ||
			intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {	
			
			// An update sends both ADDED and REPLACED for one package. The first starts the scan
			// and stores the name; the second matches case-insensitively, clears the name and is
			// dropped.
			if (!lastPackageName.equalsIgnoreCase(intent.getData().getSchemeSpecificPart())) {
				lastPackageName = intent.getData().getSchemeSpecificPart();
				// The copy keeps the package: data URI, which MonitorService reads to find the
				// package name.
				Intent serviceIntent = new Intent(intent);
				serviceIntent.putExtra("scanOnPkgAdd", true);
				serviceIntent.setClass(context, MonitorService.class);
				context.startService(serviceIntent);
			} else {
				lastPackageName = "";
			}

		} else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
			try {
				String packageName = intent.getData().getSchemeSpecificPart();

				ArrayList<ScanResultInfo> listScanResult = ScanManager.getScanResults();	
				// Only the first matching entry is removed. The break stops the loop right after
				// remove() shifts the later indexes.
				for (int i = 0; i < listScanResult.size(); i++) {
					ScanResultInfo scanResultInfo = listScanResult.get(i);
					if (scanResultInfo.getPackageName().equalsIgnoreCase(packageName)) {
						listScanResult.remove(i);
						// Setting drawerLoaded to false after the save lets the drawer reload the
						// shortened list.
						ScanManager.saveScanResultInfos(context);
						//allow to reload drawer
						ScanState.drawerLoaded = false;		
						break;
					}
				}
			} catch (Exception e) {
				// Any failure, such as missing intent data or a save error, is printed and logged,
				// and the broadcast ends without a retry.
				e.printStackTrace();
				Log.e("Sentinel Scanner", e.getMessage());
			}
		}
		
	}
}
