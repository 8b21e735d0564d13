/*
 * Receives any number of untyped results; the time picker passes hour then minute.
 */
package com.ralsavo.sd3prj.security.device;

public abstract class ResultCallback {

    public abstract void onResult(Object... data);
}
