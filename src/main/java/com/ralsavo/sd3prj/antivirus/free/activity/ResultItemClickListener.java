/*
 * Shows a short message for the tapped search result, built from entries 0 and 2 of its string
 * array, the same entries the search adapter shows as name and threat.
 */
package com.ralsavo.sd3prj.antivirus.free.activity;

import android.view.View;
import android.widget.AdapterView;

import com.ralsavo.sd3prj.antivirus.free.util.MessageUtil;
import com.ralsavo.sd3prj.antivirus.free.util.ScanManager;

/**
 * A tap on a search result names its threat.
 */
class ResultItemClickListener implements AdapterView.OnItemClickListener {
	private final SearchResultActivity activity;

	ResultItemClickListener(SearchResultActivity activity) {
		this.activity = activity;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped position indexes the same list the adapter draws from, so rows and entries
		// line up.
		String[] found = ScanManager.getSearchResults().get(position);
		MessageUtil.show(activity, found[0] + ": " + found[2]);
	}
}
