/*
 * Hosts the scan result screens in a tab container with three tabs: ScanResultActivity,
 * ExclusionListActivity and InfoActivity. Each tab uses its localized title both as its tag and as
 * its indicator label, and takes a state-list icon from the xml resources.
 */
package com.ralsavo.sd3prj.antivirus.free.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;

import com.ralsavo.sd3prj.antivirus.free.R;

public class ScanResultTabActivity extends TabActivity {
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_result_tab);
        
    	Resources res = getResources(); // Resource object to get Drawables
    	TabHost tabHost = getTabHost();  // The activity TabHost
    	TabHost.TabSpec spec;  // Resusable TabSpec for each tab
    	Intent intent;  // Reusable Intent for each tab

    	// Create an Intent to launch an Activity for the tab (to be reused)
    	intent = new Intent().setClass(this, ScanResultActivity.class).putExtra("LogTimeStamp", getIntent().getLongExtra("LogTimeStamp", 0L));

    	// Initialize a TabSpec for each tab and add it to the TabHost
    	spec = tabHost.newTabSpec((String)this.getText(R.string.ui_scan_result_tab_title_result)).setIndicator((String)this.getText(R.string.ui_scan_result_tab_title_result), res.getDrawable(R.xml.scan_result_tab_result_state))
    	              .setContent(intent);
        // Each tab gets its own Intent object, because intent is reassigned rather than changed
        // before the next tab is built.
        tabHost.addTab(spec);

        intent = new Intent().setClass(this, ExclusionListActivity.class);
        spec = tabHost.newTabSpec((String)this.getText(R.string.ui_scan_result_tab_title_exclude)).setIndicator((String)this.getText(R.string.ui_scan_result_tab_title_exclude), res.getDrawable(R.xml.scan_result_tab_exclusion_state))
                      .setContent(intent);
        tabHost.addTab(spec);

        intent = new Intent().setClass(this, InfoActivity.class);
        spec = tabHost.newTabSpec((String)this.getText(R.string.ui_scan_result_tab_title_info)).setIndicator((String)this.getText(R.string.ui_scan_result_tab_title_info), res.getDrawable(R.xml.scan_result_tab_info_state))
                      .setContent(intent);
        tabHost.addTab(spec);

        // The result tab, added first, is the one shown on open.
        tabHost.setCurrentTab(0);
  	
    }
}
