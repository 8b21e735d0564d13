package com.ralsavo.sd3prj.security.antivirus;

import com.ralsavo.sd3prj.security.device.DialogHelper;
import com.ralsavo.sd3prj.security.device.ResultCallback;

/**
 * Shows the license check dialog after the license expired message is confirmed.
 */
class LicenseExpiredAction extends ResultCallback {
    final UrlFilterClickListener owner;

    LicenseExpiredAction(UrlFilterClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(Object... args) {
        DialogHelper.showLicenseCheck(owner.fragment.activity);
    }
}
