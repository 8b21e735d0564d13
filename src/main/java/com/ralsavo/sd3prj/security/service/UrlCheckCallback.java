/*
 * Holds a URL and the package it was seen in while a credential check runs. On a valid result it
 * passes both to checkUrl, which repeats its own license test. An invalid result drops the URL.
 */
package com.ralsavo.sd3prj.security.service;

import com.ralsavo.sd3prj.security.credential.CredentialCallback;

class UrlCheckCallback extends CredentialCallback {
    final UrlFilterAccessibilityService service;
    final String url;
    final String packageName;

    UrlCheckCallback(UrlFilterAccessibilityService urlFilterAccessibilityService, String url, String packageName) {
        this.service = urlFilterAccessibilityService;
        this.url = url;
        this.packageName = packageName;
    }

    @Override
    public void onResult(boolean isValid) {
        if (isValid) {
            service.checkUrl(url, packageName);
        }
    }
}
