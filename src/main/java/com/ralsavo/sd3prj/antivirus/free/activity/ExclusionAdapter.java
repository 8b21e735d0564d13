/*
 * ExclusionListActivity.items is read on every call. Replacing that list and calling
 * notifyDataSetChanged, as LoadHandler and DeleteHandler do, is enough to redraw the rows.
 */
package com.ralsavo.sd3prj.antivirus.free.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.antivirus.free.util.ScanFileItem;

/**
 * The rows of the exclusion list: app name and package.
 */
class ExclusionAdapter extends BaseAdapter {
	private final ExclusionListActivity activity;

	ExclusionAdapter(ExclusionListActivity activity) {
		this.activity = activity;
	}

	public int getCount() {
		return activity.items.size();
	}

	public Object getItem(int position) {
		return activity.items.get(position);
	}

	/**
	 * Ids are plain positions, so they shift when earlier rows are removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, and only its two text fields are rewritten.
		View row = convertView != null ? convertView
				: LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_2, parent, false);
		// Every item must be a ScanFileItem, or this cast fails.
		ScanFileItem item = (ScanFileItem) activity.items.get(position);
		((TextView) row.findViewById(android.R.id.text1)).setText(item.getAppName());
		((TextView) row.findViewById(android.R.id.text2)).setText(item.getPackageName());
		return row;
	}
}
