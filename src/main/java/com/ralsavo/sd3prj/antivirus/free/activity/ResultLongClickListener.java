package com.ralsavo.sd3prj.antivirus.free.activity;

import android.view.View;
import android.widget.AdapterView;

import com.ralsavo.sd3prj.antivirus.free.util.ScanResultInfo;
import com.ralsavo.sdk.av.AvScanFile;

/**
 * A long press offers what fits the finding: for a file info, delete, update; for an installed app info,
 * update, exclude, uninstall; for one already dealt with the threat categories; and always cancel.
 */
class ResultLongClickListener implements AdapterView.OnItemLongClickListener {
	private final ScanResultActivity activity;
	private final ActionDialog info, cancel, delete, update, infoSecond, exclude, uninstall;

	ResultLongClickListener(ScanResultActivity activity, ActionDialog info, ActionDialog cancel, ActionDialog delete,
			ActionDialog update, ActionDialog infoSecond, ActionDialog exclude, ActionDialog uninstall) {
		this.activity = activity;
		this.info = info;
		this.cancel = cancel;
		this.delete = delete;
		this.update = update;
		this.infoSecond = infoSecond;
		this.exclude = exclude;
		this.uninstall = uninstall;
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		activity.selectedPosition = position;
		ScanResultInfo item = activity.scanItems.get(position);
		if (!item.isThreat() || item.isExcluded() || item.isUninstalled()) {
			ActionDialog.show(activity, view, infoSecond, cancel);
		} else if (item.getSourceType() == AvScanFile.SourceType.ApkFile) {
			ActionDialog.show(activity, view, info, delete, update, cancel);
		} else {
			ActionDialog.show(activity, view, info, update, exclude, uninstall, cancel);
		}
		return true;
	}
}
