/*
 * Answers an incoming call by calling getITelephony through reflection, then invoking
 * answerRingingCall on the object it returns. Any failure along the way is logged and dropped, so
 * run never throws.
 */
package com.ralsavo.sd3prj.security.device;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.ralsavo.sd3prj.security.LCApplication;

import java.lang.reflect.Method;

import timber.log.Timber;

/**
 * Answers the ringing call below API 26 through the hidden ITelephony interface, off the caller's
 * thread.
 */
class AnswerCallTask implements Runnable {

    @Override
    public void run() {
        TelephonyManager telephonyManager = (TelephonyManager) LCApplication.getInstance().getAppContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        try {
            Method method = TelephonyManager.class.getDeclaredMethod("getITelephony");
            // setAccessible lets the non-public method be invoked.
            method.setAccessible(true);
            Object telephony = method.invoke(telephonyManager);
            telephony.getClass().getMethod("answerRingingCall").invoke(telephony);
        } catch (Exception e) {
            Timber.e("Error: answer call = %s", e.toString());
        }
    }
}
