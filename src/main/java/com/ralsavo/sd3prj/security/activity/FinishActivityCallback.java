/*
 * Dialog result callback that closes the activity reached through the license callback chain,
 * whatever result values it is given.
 */
package com.ralsavo.sd3prj.security.activity;

import com.ralsavo.sd3prj.security.device.ResultCallback;

class FinishActivityCallback extends ResultCallback {

    final LicenseResultCallback outer;

    FinishActivityCallback(LicenseResultCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onResult(Object... result) {
        this.outer.outer.outer.activity.finish();
    }
}
