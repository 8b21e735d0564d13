/*
 * After a credential check, asks the browser history observer to scan its latest URL, but only
 * when the result is valid. An invalid result does nothing.
 */
package com.ralsavo.sd3prj.security.service;

import com.ralsavo.sd3prj.security.credential.CredentialCallback;

class ContentObserverLicenseCallback extends CredentialCallback {
    final BrowserHistoryObserver observer;

    ContentObserverLicenseCallback(BrowserHistoryObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onResult(boolean isValid) {
        if (isValid) {
            observer.scanLatestUrl();
        }
    }
}
