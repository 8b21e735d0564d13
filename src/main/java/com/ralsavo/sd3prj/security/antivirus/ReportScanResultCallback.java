/*
 * Report action for the scan-file dialog. It starts a FileReportTask for the file, and
 * ReportResultCallback shows that task's outcome.
 */
package com.ralsavo.sd3prj.security.antivirus;

import com.ralsavo.sd3prj.security.device.ResultCallback;
import com.ralsavo.sd3prj.security.item.ItemScanFile;

class ReportScanResultCallback extends ResultCallback {
    final ItemScanFile file;
    final ScanResultClickListener listener;

    ReportScanResultCallback(ScanResultClickListener listener, ItemScanFile file) {
        this.listener = listener;
        this.file = file;
    }

    @Override
    public void onResult(Object... args) {
        // A new task is built on each call because an AsyncTask instance can execute only once.
        FileReportTask task = new FileReportTask(new ReportResultCallback(this));
        task.execute(file);
    }
}
