/*
 * Screens incoming calls. Each call is checked against the license, through a network check when
 * none is cached. screenCall then reads the caller's number and starts a block-list lookup whose
 * result CallLookupCallback receives together with the call details.
 */
package com.ralsavo.sd3prj.security.service;

import android.net.Uri;
import android.os.AsyncTask;
import android.telecom.Call;
import android.telecom.CallScreeningService;
import android.telecom.TelecomManager;
import android.text.TextUtils;

import com.ralsavo.sd3prj.security.callblock.CallBlockCheckTask;
import com.ralsavo.sd3prj.security.credential.License;
import com.ralsavo.sd3prj.security.credential.NetworkCheckTask;
import timber.log.Timber;
public class CallGuardService extends CallScreeningService {
    @Override
    public void onScreenCall(Call.Details details) {
        final License license = License.getLicense();
        if (license == null || license.isExpired()) {
            new NetworkCheckTask(new CallGuardLicenseCallback(this, details))
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            screenCall(details);
        }
    }

    final void screenCall(Call.Details details) {
        final License license = License.getLicense();
        if (license == null || license.isExpired() || !license.isServiceAvailable(License.LicenseFeature.CALL_GUARD)) {
            Timber.d("Error: License is expired");
            return;
        }

        String phoneNumber = null;
        // An absent address leaves phoneNumber null. The lookup below still runs with it, and the
        // log shows the platform's empty-number text instead.
        final Uri phoneUri = details.getIntentExtras().getParcelable(TelecomManager.EXTRA_INCOMING_CALL_ADDRESS);
        if (phoneUri != null) {
            phoneNumber = Uri.decode(phoneUri.getSchemeSpecificPart());
        }
        Timber.d("Result: Incoming phone = %s", TextUtils.isEmpty(phoneNumber) ? getString(android.R.string.emptyPhoneNumber) : phoneNumber);

        new CallBlockCheckTask(phoneNumber, new CallLookupCallback(this, details)).execute();
    }
}
