package com.ralsavo.sd3prj.security.activity;

import com.ralsavo.sd3prj.security.credential.CredentialCallback;
import com.ralsavo.sd3prj.security.device.DialogHelper;

/**
 * Handles the result of the credential check
 */

class CredentialCheckCallback extends CredentialCallback {
    final BillingListener parent;

    CredentialCheckCallback(BillingListener parent) {
        this.parent = parent;
    }

    @Override
    public void onResult(boolean result) {
        // Dismiss the progress dialog
        DialogHelper.dismissDialogs();
    }
}
