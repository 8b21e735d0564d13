/*
 * Records the long-pressed row in selectedIndex, which FolderMenuListener and ItemMenuListener
 * read, and then shows the matching menu.
 */
package com.ralsavo.sd3prj.antivirus.free.activity;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;

/**
 * A long press offers the folder menu (dialog 2) or the file menu (dialog 3).
 */
class FileItemLongClickListener implements AdapterView.OnItemLongClickListener {
	private final CustomScanActivity activity;

	FileItemLongClickListener(CustomScanActivity activity) {
		this.activity = activity;
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		activity.selectedIndex = position;
		int menu = new File((String) activity.entries.get(position)).isDirectory() ? 2 : 3;
		// removeDialog forces a fresh dialog, so the menu reflects the entry just chosen.
		activity.removeDialog(menu);
		activity.showDialog(menu);
		// Returning true consumes the press, so no tap follows it.
		return true;
	}
}
