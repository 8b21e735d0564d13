/*
 * Carries a boot broadcast's receiver and context until the asynchronous credential check
 * finishes, then resumes boot handling only on a pass; a failed check does nothing.
 */
package com.ralsavo.sd3prj.security.receiver;

import android.content.Context;

import com.ralsavo.sd3prj.security.credential.CredentialCallback;

class BootCallback extends CredentialCallback {
    final BootReceiver receiver;
    final Context context;

    BootCallback(BootReceiver receiver, Context context) {
        this.receiver = receiver;
        this.context = context;
    }

    @Override
    public void onResult(boolean pass) {
        if (pass) {
            receiver.handleBoot(context);
        }
    }
}
