/*
 * Handles taps in the scan record list. A tap opens the file dialog with delete and report actions
 * for that row's file. Long taps do nothing.
 */
package com.ralsavo.sd3prj.security.antivirus;

import android.view.View;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.security.device.DialogHelper;
import com.ralsavo.sd3prj.security.item.ItemScanFile;

class ScanResultClickListener implements RecyclerTouchListener.RecyclerClickListener {
    final AntivirusRecordFragment fragment;

    ScanResultClickListener(AntivirusRecordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(View view, int position) {
        View moreView = view.findViewById(R.id.iv_more);
        // Only rows whose more icon is visible open the dialog. Rows where it is hidden ignore the
        // tap.
        if (moreView.getVisibility() == View.VISIBLE) {
            ItemScanFile file = fragment.adapter.results.get(position).getItemScanFile();
            // The tapped position is passed to the delete callback, which later removes that same
            // row.
            DialogHelper.showScanFile(fragment.activity, file, new DeleteScanResultCallback(this, file, position), new ReportScanResultCallback(this, file));
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }
}
