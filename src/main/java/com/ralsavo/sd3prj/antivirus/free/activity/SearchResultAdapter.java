/*
 * Draws the rows straight from ScanManager's search results, so the list shows whatever the last
 * search stored. Each entry is a string array.
 */
package com.ralsavo.sd3prj.antivirus.free.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.antivirus.free.util.ScanManager;

/**
 * The rows of the search: app name, then its package and threat.
 */
class SearchResultAdapter extends BaseAdapter {
	private final SearchResultActivity activity;

	SearchResultAdapter(SearchResultActivity activity) {
		this.activity = activity;
	}

	public int getCount() {
		// Reads the shared list on every call instead of holding its own.
		return ScanManager.getSearchResults().size();
	}

	public Object getItem(int position) {
		return ScanManager.getSearchResults().get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_2, parent, false);
		String[] found = ScanManager.getSearchResults().get(position);
		((TextView) row.findViewById(android.R.id.text1)).setText(found[0]);
		((TextView) row.findViewById(android.R.id.text2)).setText(found[1] + " - " + found[2]);
		return row;
	}
}
