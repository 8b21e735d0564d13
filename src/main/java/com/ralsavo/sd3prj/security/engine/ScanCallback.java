/*
 * Receives progress and an outcome state from scan and signature-update work.
 */
package com.ralsavo.sd3prj.security.engine;

public abstract class ScanCallback {
    public abstract void reportState(int progress, ScanState state);

    public enum ScanState {
        STATE_ONGOING, STATE_SUCCESS, STATE_FAILED, STATE_NO_NEED
    }
}
