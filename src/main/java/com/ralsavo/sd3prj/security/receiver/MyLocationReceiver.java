/*
 * Watches location-provider changes and, when location has been turned off, clears the my-location
 * locate flag so the setting does not stay on without a working provider.
 */
package com.ralsavo.sd3prj.security.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.ralsavo.sd3prj.security.device.DeviceUtils;
import com.ralsavo.sd3prj.security.device.PrefsHelper;
import timber.log.Timber;
public class MyLocationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }

        final String intentAction = intent.getAction();
        Timber.d("Status: onReceive = %s", intentAction);
        if (intentAction.equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
            if (!DeviceUtils.isLocationEnabled()) {
                // The same key is cleared in two stores, the PrefsHelper store under the
                // device-lost category and the default shared preferences, so both agree. apply()
                // writes the second one asynchronously.
                PrefsHelper.putBoolean("DeviceLostMyLocationLocate", false, "DeviceLostCategory");
                final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("DeviceLostMyLocationLocate", false);
                editor.apply();
            }
        }
    }
}
