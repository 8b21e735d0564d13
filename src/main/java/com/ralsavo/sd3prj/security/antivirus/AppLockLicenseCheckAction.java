package com.ralsavo.sd3prj.security.antivirus;

import com.ralsavo.sd3prj.security.device.DialogHelper;
import com.ralsavo.sd3prj.security.device.ResultCallback;

/**
 * Shows the license check dialog in the settings host's activity.
 */
class AppLockLicenseCheckAction extends ResultCallback {
    final AppLockSettingsHost host;

    AppLockLicenseCheckAction(AppLockSettingsHost host) {
        this.host = host;
    }

    @Override
    public void onResult(Object... args) {
        DialogHelper.showLicenseCheck(host.activity);
    }
}
