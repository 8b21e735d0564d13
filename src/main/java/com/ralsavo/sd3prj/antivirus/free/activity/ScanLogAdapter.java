/*
 * Draws each scan history row from activity.logEntries in the two-line system layout, reusing
 * recycled rows. The first line is the scan time, plus the app name for a package scan, and the
 * second holds the two counts.
 */
package com.ralsavo.sd3prj.antivirus.free.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsavo.sd3prj.antivirus.free.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The rows of the scan history: the scan time (and the app of a package scan), then the suspicious
 * and adware counts.
 */
class ScanLogAdapter extends BaseAdapter {
	private final ScanLogActivity activity;

	ScanLogAdapter(ScanLogActivity activity) {
		this.activity = activity;
	}

	public int getCount() {
		return activity.logEntries.size();
	}

	public Object getItem(int position) {
		return activity.logEntries.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_2, parent, false);
		ScanLogEntry entry = activity.logEntries.get(position);
		// Formats the stored millisecond time with a fixed pattern and the English locale, so the
		// text does not follow the device locale.
		String time = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH).format(new Date(entry.timeStamp));
		((TextView) row.findViewById(android.R.id.text1)).setText(entry.scanType == 3 ? time + " " + entry.appName : time);
		((TextView) row.findViewById(android.R.id.text2)).setText(activity.getString(R.string.log_entry_counts,
				entry.malwareCnt - entry.adCnt, entry.adCnt));
		return row;
	}
}
