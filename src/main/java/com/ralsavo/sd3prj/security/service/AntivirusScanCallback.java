/*
 * Credential callback that starts a scan for the held intent only on a valid result. An invalid
 * result is dropped without any notice, and the intent goes unused.
 */
package com.ralsavo.sd3prj.security.service;

import android.content.Intent;

import com.ralsavo.sd3prj.security.credential.CredentialCallback;

class AntivirusScanCallback extends CredentialCallback {
    final AntivirusScanService service;
    final Intent intent;

    AntivirusScanCallback(AntivirusScanService service, Intent intent) {
        this.service = service;
        this.intent = intent;
    }

    @Override
    public void onResult(boolean isValid) {
        if (isValid) {
            service.startScan(intent);
        }
    }
}
