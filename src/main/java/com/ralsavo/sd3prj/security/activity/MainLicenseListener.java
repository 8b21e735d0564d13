/*
 * Credential callback that closes every dialog shown through DialogHelper once the license result
 * arrives, whatever the success flag says.
 */
package com.ralsavo.sd3prj.security.activity;

import com.ralsavo.sd3prj.security.credential.CredentialCallback;
import com.ralsavo.sd3prj.security.device.DialogHelper;

class MainLicenseListener extends CredentialCallback {

    final MainFetActivity activity;

    MainLicenseListener(MainFetActivity activity) {
        super();

        this.activity = activity;
    }

    @Override
    public void onResult(boolean success) {
        DialogHelper.dismissDialogs();
    }

}
