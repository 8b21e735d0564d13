/*
 * Pauses the app-lock service while the screen is off and brings it back when the screen turns on.
 */
package com.ralsavo.sd3prj.security.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralsavo.sd3prj.security.service.AppLockService;
import timber.log.Timber;
public class ScreenOnOffReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }

        final String intentAction = intent.getAction();
        Timber.d("Status: onReceive = %s", intentAction);
        if (intentAction.equals(Intent.ACTION_SCREEN_OFF)) {
            context.stopService(new Intent(context, AppLockService.class));
        } else if (intentAction.equals(Intent.ACTION_SCREEN_ON)) {
            final Intent appLockIntent = new Intent(context, AppLockService.class);
            // Stopping first makes the screen-on path recreate the service. Its onCreate and
            // onStartCommand then run again and a fresh foreground-app monitor starts, even if one
            // was already running.
            context.stopService(appLockIntent);
            context.startService(appLockIntent);
        }
    }
}
