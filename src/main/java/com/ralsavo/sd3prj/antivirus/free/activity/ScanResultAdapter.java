/*
 * Draws each finding of activity.scanItems in the two-line system layout. It reads the field anew
 * on every call, so a list swapped in shows after notifyDataSetChanged.
 */
package com.ralsavo.sd3prj.antivirus.free.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.antivirus.free.util.ScanResultInfo;
import com.ralsavo.sdk.av.AvScanFile;

/**
 * The rows of a scan's findings: the app or file name with its state, then the threat and where it is.
 */
class ScanResultAdapter extends BaseAdapter {
	private final ScanResultActivity activity;

	ScanResultAdapter(ScanResultActivity activity) {
		this.activity = activity;
	}

	public int getCount() {
		return activity.scanItems.size();
	}

	public Object getItem(int position) {
		return activity.scanItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_2, parent, false);
		ScanResultInfo item = activity.scanItems.get(position);
		// Excluded takes precedence over uninstalled. A finding that is neither gets an empty
		// state and no brackets, while an excluded app reads its name followed by the exclude
		// label in brackets.
		String state = item.isExcluded() ? activity.getString(R.string.ui_scan_result_tab_title_exclude)
				: item.isUninstalled() ? activity.getString(R.string.ui_scan_result_uninstalled) : "";
		((TextView) row.findViewById(android.R.id.text1)).setText(item.getAppName() + (state.length() > 0 ? " (" + state + ")" : ""));
		((TextView) row.findViewById(android.R.id.text2)).setText(item.getMalwareName() + " - "
				+ (item.getSourceType() == AvScanFile.SourceType.ApkFile ? item.getApkPath() : item.getPackageName()));
		return row;
	}
}
