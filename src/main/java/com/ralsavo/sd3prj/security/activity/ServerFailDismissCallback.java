/*
 * Closes the credential activity when the dialog about a failed server request is dismissed;
 * result values are ignored.
 */
package com.ralsavo.sd3prj.security.activity;

import com.ralsavo.sd3prj.security.device.ResultCallback;

class ServerFailDismissCallback extends ResultCallback {

    final ServerResponseHandler outer;

    ServerFailDismissCallback(ServerResponseHandler outer) {
        this.outer = outer;
    }

    @Override
    public void onResult(Object... result) {
        outer.outer.activity.finish();
    }
}
