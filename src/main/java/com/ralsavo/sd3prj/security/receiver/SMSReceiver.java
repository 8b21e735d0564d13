package com.ralsavo.sd3prj.security.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.ralsavo.sd3prj.security.calllog.EraseContactsAndCallLogTask;
import com.ralsavo.sd3prj.security.credential.License;
import com.ralsavo.sd3prj.security.credential.NetworkCheckTask;
import com.ralsavo.sd3prj.security.device.DeviceUtils;
import com.ralsavo.sd3prj.security.device.PrefsHelper;
import com.ralsavo.sd3prj.security.service.AntiTheftLockService;
import com.ralsavo.sd3prj.security.service.MyLocationAlarmService;

import java.util.Locale;

import timber.log.Timber;
/**
 * Runs the device lost commands sent by SMS. A command is "<command> <password>" with the app
 * password; any other text or a wrong password does nothing.
 * - lock: the anti-theft lock screen, whose contact icon calls the sender's number
 * - alarm: the location alarm screen
 * - erase: erases the contacts and the call log
 */
public class SMSReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }

        final String intentAction = intent.getAction();
        Timber.d("Status: onReceive = %s", intentAction);
        if (intentAction.equals(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)) {
            final License license = License.getLicense();
            if (license == null || license.isExpired()) {
                // handleSms runs only if the network license check passes.
                new NetworkCheckTask(new SmsCallback(this, context, intent))
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                handleSms(context, intent);
            }
        }
    }

    final void handleSms(Context context, Intent intent) {
        final License license = License.getLicense();
        if (license == null || license.isExpired() || !license.isServiceAvailable(License.LicenseFeature.DEVICE_LOST)) {
            Timber.d("Error: License is expired");
            return;
        }

        final SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (messages == null || messages.length == 0) {
            return;
        }
        // A long message comes in parts; together they make the command.
        StringBuilder body = new StringBuilder();
        for (SmsMessage message : messages) {
            body.append(message.getMessageBody());
        }
        final String[] command = body.toString().trim().split("\\s+");
        final String password = DeviceUtils.readEncryptedString("SPData");
        if (command.length != 2 || TextUtils.isEmpty(password) || !command[1].equals(password)) {
            Timber.d("Error: Not a command");
            return;
        }

        switch (command[0].toLowerCase(Locale.ROOT)) {
            case "lock":
                PrefsHelper.putBoolean("DeviceLostAntiTheftLocked", true, "DeviceLostCategory");
                PrefsHelper.putString("DeviceLostAntiTheftLockMsg", messages[0].getOriginatingAddress(), "DeviceLostCategory");
                ContextCompat.startForegroundService(context, new Intent(context, AntiTheftLockService.class));
                break;
            case "alarm":
                ContextCompat.startForegroundService(context, new Intent(context, MyLocationAlarmService.class));
                break;
            case "erase":
                new EraseContactsAndCallLogTask().execute();
                break;
        }
    }
}
