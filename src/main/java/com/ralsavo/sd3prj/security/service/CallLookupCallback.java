package com.ralsavo.sd3prj.security.service;

import android.telecom.Call;
import android.telecom.CallScreeningService;

import com.ralsavo.sd3prj.security.callblock.CallBlockCallback;
import com.ralsavo.sd3prj.security.device.PrefsHelper;

/**
 * Answers the screened call with the block check's result: a blocked call is disallowed and
 * rejected, any other call rings. As with the broadcast route, nothing is blocked while the
 * device is under anti-theft lock.
 */
class CallLookupCallback extends CallBlockCallback {
    final CallGuardService service;
    final Call.Details details;

    CallLookupCallback(CallGuardService service, Call.Details details) {
        this.service = service;
        this.details = details;
    }

    @Override
    public void onResult(boolean isBlock) {
        final boolean antiTheftLocked = PrefsHelper.getBoolean("DeviceLostAntiTheftLocked", false, "DeviceLostCategory");
        final boolean disallow = isBlock && !antiTheftLocked;
        service.respondToCall(details, new CallScreeningService.CallResponse.Builder()
                .setDisallowCall(disallow)
                .setRejectCall(disallow)
                .build());
    }
}
