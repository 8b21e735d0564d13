/*
 * When its dialog result arrives, this callback opens the license check dialog on the
 * ContactsBackupFragment's activity, whatever result values it receives.
 */
package com.ralsavo.sd3prj.security.antivirus;

import com.ralsavo.sd3prj.security.device.DialogHelper;
import com.ralsavo.sd3prj.security.device.ResultCallback;

class LicenseExpiredListener extends ResultCallback{
    final ContactsBackupFragment fragment;

    LicenseExpiredListener(ContactsBackupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(Object... results) {
        DialogHelper.showLicenseCheck(fragment.activity);
    }
}
