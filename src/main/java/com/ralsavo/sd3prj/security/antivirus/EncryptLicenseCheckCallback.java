/*
 * Result handler for the license-expired message: it ignores the result parameters and opens the
 * license check dialog on the activity of the fragment behind the encrypt button.
 */
package com.ralsavo.sd3prj.security.antivirus;

import com.ralsavo.sd3prj.security.device.DialogHelper;
import com.ralsavo.sd3prj.security.device.ResultCallback;

class EncryptLicenseCheckCallback extends ResultCallback {
    final EncryptButtonClickListener owner;

    EncryptLicenseCheckCallback(EncryptButtonClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(Object... parameters) {
        DialogHelper.showLicenseCheck(owner.owner.activity);
    }
}
