/*
 * Hostname verifier that hands every check to the default HttpsURLConnection verifier, so it
 * accepts a host exactly when the platform default would; the owner reference plays no part.
 */
package com.ralsavo.sd3prj.security.response;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class HostnameMatcher implements HostnameVerifier {

    final RequestClient owner;

    HostnameMatcher(RequestClient owner) {
        this.owner = owner;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }

}
