package com.ralsavo.sd3prj.security.antivirus;

import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.security.device.ResultCallback;

import java.util.Locale;

/**
 * Sends the user to the accessibility settings and shows a toast asking them to enable the app.
 */
class AccessibilitySettingsAction extends ResultCallback {
    final SafeBrowsingEnableAction owner;

    AccessibilitySettingsAction(SafeBrowsingEnableAction owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(Object... args) {
        // Below Lollipop this callback does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent settings = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
            // Request code 1006 lets the fragment spot the return from settings.
            owner.fragment.startActivityForResult(settings, 1006);
            String warning = String.format(Locale.getDefault(),
                    owner.fragment.getString(R.string.general_enable), owner.fragment.getString(R.string.app_name));
            Toast.makeText(owner.fragment.getActivity(), warning, Toast.LENGTH_LONG).show();
        }
    }
}
