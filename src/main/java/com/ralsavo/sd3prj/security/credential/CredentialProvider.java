package com.ralsavo.sd3prj.security.credential;

import com.ralsavo.sd3prj.antivirus.free.BuildConfig;

/**
 * Hands out the stored credential of the built flavour: the carrier login for "fet", the Google
 * account for "premium", the SCS ticket otherwise. Null when none is stored.
 */
public class CredentialProvider {

    public static BaseCredential getCredential() {
        switch (BuildConfig.BUY_OPT) {
            case "fet":
                return CredentialFET.getCredentialFET();
            case "premium":
                return CredentialGoogle.getCredentialGoogle();
            default:
                return CredentialSCS.getCredentialSCS();
        }
    }
}
