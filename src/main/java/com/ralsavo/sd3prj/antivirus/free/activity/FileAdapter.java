/*
 * CustomScanActivity.entries, a list of full path strings, is read on every call. Reloading those
 * entries and notifying the adapter redraws the browser.
 */
package com.ralsavo.sd3prj.antivirus.free.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsavo.sd3prj.antivirus.free.R;

import java.io.File;

/**
 * The rows of the storage browser: one per path of entries, by name; folders end in "/".
 */
class FileAdapter extends BaseAdapter {
	private final CustomScanActivity activity;

	FileAdapter(CustomScanActivity activity) {
		this.activity = activity;
	}

	public int getCount() {
		return activity.entries.size();
	}

	public Object getItem(int position) {
		return activity.entries.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_1, parent, false));
		// Each entry is cast to a String path, and the File check reads the disk on every bind to
		// tell folders from files.
		File file = new File((String) activity.entries.get(position));
		// For example, /sdcard/DCIM shows as DCIM/ and /sdcard/a.apk shows as a.apk.
		row.setText(file.getName() + (file.isDirectory() ? "/" : ""));
		return row;
	}
}
