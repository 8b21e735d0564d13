/*
 * Delete action for the scan-file dialog. Its result removes the given file from the record
 * fragment at the position captured when the row was tapped.
 */
package com.ralsavo.sd3prj.security.antivirus;

import com.ralsavo.sd3prj.security.device.ResultCallback;
import com.ralsavo.sd3prj.security.item.ItemScanFile;

class DeleteScanResultCallback extends ResultCallback {
    final ScanResultClickListener listener;
    final ItemScanFile file;
    final int position;

    DeleteScanResultCallback(ScanResultClickListener listener, ItemScanFile file, int position) {
        this.listener = listener;
        this.file = file;
        this.position = position;
    }

    @Override
    public void onResult(Object... args) {
        listener.fragment.removeScanResult(file, position);
    }
}
