/*
 * Receives the verdict of a block-list lookup and ends the current call when the number is
 * blocked. This is skipped while the anti-theft lock flag under the device-lost category is set.
 */
package com.ralsavo.sd3prj.security.receiver;

import com.ralsavo.sd3prj.security.callblock.CallBlockCallback;
import com.ralsavo.sd3prj.security.device.DeviceUtils;
import com.ralsavo.sd3prj.security.device.PrefsHelper;

class EndBlockedCallCallback extends CallBlockCallback {
    final CallGuardReceiver receiver;

    EndBlockedCallCallback(CallGuardReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onResult(boolean isBlock) {
        final boolean antiTheftLocked = PrefsHelper.getBoolean("DeviceLostAntiTheftLocked", false, "DeviceLostCategory");
        if (isBlock && !antiTheftLocked) {
            DeviceUtils.endCall();
        }
    }
}
