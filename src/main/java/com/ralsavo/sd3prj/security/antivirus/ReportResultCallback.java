/*
 * Shows the outcome of a file report as a toast. On success, it also adds the file's path to the
 * list of reported paths kept in preferences.
 */
package com.ralsavo.sd3prj.security.antivirus;

import android.widget.Toast;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.security.device.PrefsHelper;
import com.ralsavo.sd3prj.security.response.ApiResult;

class ReportResultCallback extends ApiResultCallback {
    final ReportScanResultCallback callback;

    ReportResultCallback(ReportScanResultCallback callback) {
        this.callback = callback;
    }

    @Override
    void onResult(ApiResult result) {
        if (result.isOk()) {
            Toast.makeText(callback.listener.fragment.activity, R.string.antivirus_scan_result_action_report_success, Toast.LENGTH_LONG).show();

            // Remember the reported file path
            PrefsHelper.putString("AntivirusScanReport", PrefsHelper.getString("AntivirusScanReport", "", "AntivirusCategory") + callback.file.getPath() + ";", "AntivirusCategory");
        } else {
            Toast.makeText(callback.listener.fragment.activity, R.string.antivirus_scan_result_action_report_failed, Toast.LENGTH_LONG).show();
        }
    }
}
