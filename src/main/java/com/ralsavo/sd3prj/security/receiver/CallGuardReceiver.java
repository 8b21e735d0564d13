/*
 * Reacts to phone-state broadcasts by passing each change of call state to handleCall. When a
 * current license is cached this happens directly; otherwise it happens after a network license
 * check. handleCall rechecks the license and the call-guard feature and, for a ringing call, looks
 * up the caller. EndBlockedCallCallback may then end the call.
 */
package com.ralsavo.sd3prj.security.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ralsavo.sd3prj.security.callblock.CallBlockCheckTask;
import com.ralsavo.sd3prj.security.credential.License;
import com.ralsavo.sd3prj.security.credential.NetworkCheckTask;
import timber.log.Timber;
public class CallGuardReceiver extends BroadcastReceiver {
    /**
     * Static because a new receiver instance may handle each broadcast. A broadcast whose state
     * equals the previous one is ignored, so each state change is handled once.
     */
    private static String lastPhoneState;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || TextUtils.isEmpty(intent.getAction()) || TextUtils.isEmpty(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
            return;
        }

        final String intentAction = intent.getAction();
        if (intentAction.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            final String phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            final String phone = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            Timber.d("Status: onReceive = %s, phoneState = %s, phone = %s", intentAction, phoneState, phone);
            if (!phoneState.equals(lastPhoneState)) {
                lastPhoneState = phoneState;
                final License license = License.getLicense();
                if (license == null || license.isExpired()) {
                    new NetworkCheckTask(new CallGuardCallback(this, phoneState, phone))
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    handleCall(phoneState, phone);
                }
            }
        }
    }

    final void handleCall(String phoneState, String phone) {
        final License license = License.getLicense();
        if (license == null || license.isExpired() || !license.isServiceAvailable(License.LicenseFeature.CALL_GUARD)) {
            Timber.d("Error: License is expired");
            return;
        }

        // Only RINGING starts a lookup; OFFHOOK and IDLE changes pass the license check but do
        // nothing further.
        if (phoneState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
            new CallBlockCheckTask(phone, new EndBlockedCallCallback(this))
                    .execute();
        }
    }
}
