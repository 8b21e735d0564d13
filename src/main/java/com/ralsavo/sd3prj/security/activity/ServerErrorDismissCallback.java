/*
 * Closes the credential activity when the dialog about an unparsable server credential is
 * dismissed; result values are ignored.
 */
package com.ralsavo.sd3prj.security.activity;

import com.ralsavo.sd3prj.security.device.ResultCallback;

class ServerErrorDismissCallback extends ResultCallback {

    final ServerResponseHandler outer;

    ServerErrorDismissCallback(ServerResponseHandler outer) {
        this.outer = outer;
    }

    @Override
    public void onResult(Object... result) {
        outer.outer.activity.finish();
    }
}
