/*
 * Callback contract for reporting whether a credential operation succeeded.
 */
package com.ralsavo.sd3prj.security.credential;

public abstract class CredentialCallback {

    public abstract void onResult(boolean isSuccess);
}
