/*
 * Result callback that closes FileDeleteActivity without deleting anything and ignores whatever
 * result values it receives.
 */
package com.ralsavo.sd3prj.security.activity;

import com.ralsavo.sd3prj.security.device.ResultCallback;

class FinishDeleteCallback extends ResultCallback {

    final FileDeleteActivity activity;

    FinishDeleteCallback(FileDeleteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Object... result) {
        this.activity.finish();
    }
}
