/*
 * Keeps the SMS broadcast's context and intent until the credential check completes. On a pass it
 * gives them to SMSReceiver.handleSms; on a failure the message is not handled.
 */
package com.ralsavo.sd3prj.security.receiver;

import android.content.Context;
import android.content.Intent;

import com.ralsavo.sd3prj.security.credential.CredentialCallback;

class SmsCallback extends CredentialCallback {
    final SMSReceiver receiver;
    final Context context;
    final Intent intent;

    SmsCallback(SMSReceiver receiver, Context context, Intent intent) {
        this.receiver = receiver;
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void onResult(boolean pass) {
        if (pass) {
            receiver.handleSms(context, intent);
        }
    }
}
