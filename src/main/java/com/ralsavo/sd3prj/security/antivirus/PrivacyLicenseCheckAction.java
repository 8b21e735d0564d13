/*
 * Passes any ResultCallback result through to the licence dialog: onResult ignores its arguments
 * and shows the stored licence in the activity of the given fragment.
 */
package com.ralsavo.sd3prj.security.antivirus;

import com.ralsavo.sd3prj.security.device.DialogHelper;
import com.ralsavo.sd3prj.security.device.ResultCallback;

/**
 * Shows the license check dialog in the host fragment's activity.
 */
class PrivacyLicenseCheckAction extends ResultCallback {
    final PrivacyHomeFragment fragment;

    PrivacyLicenseCheckAction(PrivacyHomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(Object... args) {
        DialogHelper.showLicenseCheck(fragment.activity);
    }
}
