/*
 * Finishes a deferred lock request. On a valid network check it launches the lock screen for the
 * saved path through the owning listener's service. On an invalid result nothing happens.
 */
package com.ralsavo.sd3prj.security.service;

import com.ralsavo.sd3prj.security.credential.CredentialCallback;

class AppLockLicenseCallback extends CredentialCallback {
    final AppLockCallback owner;
    final String path;

    AppLockLicenseCallback(AppLockCallback owner, String path) {
        this.owner = owner;
        this.path = path;
    }

    @Override
    public void onResult(boolean isValid) {
        if (isValid) {
            owner.service.launchLockScreen(path);
        }
    }
}
