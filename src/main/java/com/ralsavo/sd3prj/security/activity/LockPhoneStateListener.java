package com.ralsavo.sd3prj.security.activity;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Sets what the lock screen's contact icon does: while a call rings it answers the call, whose
 * number is shown; during a call it ends the call; otherwise it calls the owner's number.
 */
class LockPhoneStateListener extends PhoneStateListener {
    final AntiTheftLockActivity activity;

    LockPhoneStateListener(AntiTheftLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        super.onCallStateChanged(state, phoneNumber);
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                activity.contactAction = 1;
                activity.incomingText.setText(phoneNumber);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                activity.contactAction = 2;
                break;
            default:
                activity.contactAction = 0;
                activity.incomingText.setText("");
                break;
        }
    }
}
