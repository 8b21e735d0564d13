/*
 * Callback contract for reporting whether a call should be blocked.
 */
package com.ralsavo.sd3prj.security.callblock;

public abstract class CallBlockCallback {

    public abstract void onResult(boolean isBlock);
}
