package com.ralsavo.sd3prj.security.antivirus;

import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.security.device.ResultCallback;

import java.util.Locale;

/**
 * Sends the user to the usage access settings and shows a toast asking them to enable the app.
 */
class UsageAccessAction extends ResultCallback {
    final EnableAppLockAction owner;

    UsageAccessAction(EnableAppLockAction owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(Object... args) {
        // Below Lollipop this callback does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent usageSettings = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
            // Request code 1005 lets the fragment spot the return from settings in its result
            // handling.
            owner.fragment.startActivityForResult(usageSettings, 1005);
            // The general_enable string is used as a format pattern with the app name as its
            // argument.
            String warning = String.format(Locale.getDefault(),
                    owner.fragment.getString(R.string.general_enable), owner.fragment.getString(R.string.app_name));
            Toast.makeText(owner.fragment.getActivity(), warning, Toast.LENGTH_LONG).show();
        }
    }
}
