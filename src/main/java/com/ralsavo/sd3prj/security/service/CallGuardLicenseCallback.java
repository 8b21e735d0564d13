/*
 * Holds a call's details while a credential check runs. It hands them to the service's call
 * screening only on a valid result. On an invalid result the call is left unscreened.
 */
package com.ralsavo.sd3prj.security.service;

import android.telecom.Call;

import com.ralsavo.sd3prj.security.credential.CredentialCallback;

class CallGuardLicenseCallback extends CredentialCallback {
    final CallGuardService service;
    final Call.Details details;

    CallGuardLicenseCallback(CallGuardService service, Call.Details details) {
        this.service = service;
        this.details = details;
    }

    @Override
    public void onResult(boolean isValid) {
        if (isValid) {
            service.screenCall(details);
        }
    }
}
