/*
 * On boot, restores the app lock and, if the anti-theft lock flag is still set, starts the
 * anti-theft lock service again. With no license or an expired one, the work waits on
 * NetworkCheckTask, whose BootCallback leads to handleBoot; otherwise handleBoot runs at once.
 */
package com.ralsavo.sd3prj.security.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.ralsavo.sd3prj.security.credential.License;
import com.ralsavo.sd3prj.security.credential.NetworkCheckTask;
import com.ralsavo.sd3prj.security.device.PrefsHelper;
import com.ralsavo.sd3prj.security.service.AntiTheftLockService;

import timber.log.Timber;
/**
 * After a restart, brings back the app lock and, while the device is still locked by the
 * anti-theft command, the anti-theft lock screen.
 */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with no action are ignored, as is any action other than boot completed.
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }

        final String intentAction = intent.getAction();
        Timber.d("Status: onReceive = %s", intentAction);
        if (intentAction.equals(Intent.ACTION_BOOT_COMPLETED)) {
            final License license = License.getLicense();
            if (license == null || license.isExpired()) {
                // handleBoot runs only if the network license check passes.
                new NetworkCheckTask(new BootCallback(this, context))
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                handleBoot(context);
            }
        }
    }

    final void handleBoot(Context context) {
        new AppLockRestoreTask().execute();
        // This is the flag that SMSReceiver's lock command sets; it is stored as text and is false
        // when absent.
        if (PrefsHelper.getBoolean("DeviceLostAntiTheftLocked", false, "DeviceLostCategory")) {
            // ContextCompat uses startForegroundService on Android 8.0 and later and startService
            // before that.
            ContextCompat.startForegroundService(context, new Intent(context, AntiTheftLockService.class));
        }
    }
}
