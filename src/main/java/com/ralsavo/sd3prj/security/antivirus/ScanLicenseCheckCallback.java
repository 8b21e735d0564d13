/*
 * Opens the license check dialog on the host fragment's activity for any result. It never reads
 * the callback's arguments.
 */
package com.ralsavo.sd3prj.security.antivirus;

import com.ralsavo.sd3prj.security.device.DialogHelper;
import com.ralsavo.sd3prj.security.device.ResultCallback;

class ScanLicenseCheckCallback extends ResultCallback {

    final AntivirusScanFragment host;

    ScanLicenseCheckCallback(AntivirusScanFragment host) {
        this.host = host;
    }

    @Override
    public void onResult(Object... result) {
        DialogHelper.showLicenseCheck(host.activity);
    }
}
