/*
 * Credential callback that runs the service's license check and update only on a valid result. An
 * invalid result is ignored, and nothing is reported back.
 */
package com.ralsavo.sd3prj.security.service;

import com.ralsavo.sd3prj.security.credential.CredentialCallback;

class AntivirusUpdateCallback extends CredentialCallback {
    final AntivirusUpdateService service;

    AntivirusUpdateCallback(AntivirusUpdateService service) {
        this.service = service;
    }

    @Override
    public void onResult(boolean isValid) {
        if (isValid) {
            service.checkLicenseAndUpdate();
        }
    }
}
