/*
 * Holds the phone state and number from one call broadcast until the credential check finishes,
 * then hands them to CallGuardReceiver.handleCall only if it passed; otherwise the event is
 * dropped.
 */
package com.ralsavo.sd3prj.security.receiver;

import com.ralsavo.sd3prj.security.credential.CredentialCallback;

class CallGuardCallback extends CredentialCallback {
    final CallGuardReceiver receiver;
    final String phoneState;
    final String incomingNumber;

    CallGuardCallback(CallGuardReceiver receiver, String phoneState, String incomingNumber) {
        this.receiver = receiver;
        this.phoneState = phoneState;
        this.incomingNumber = incomingNumber;
    }

    @Override
    public void onResult(boolean pass) {
        if (pass) {
            receiver.handleCall(phoneState, incomingNumber);
        }
    }
}
