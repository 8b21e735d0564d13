/*
 * Result callback that ignores its params and asks the system to uninstall the activity's own
 * package.
 */
package com.ralsavo.sd3prj.security.activity;

import android.content.Intent;
import android.net.Uri;

import com.ralsavo.sd3prj.security.device.ResultCallback;

/**
 * Starts the uninstallation of the current package
 */

class UninstallAppAction extends ResultCallback {
    final MainPremiumActivity activity;

    UninstallAppAction(MainPremiumActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onResult(Object... params) {
        // The URI is "package:" plus the package name, for example package:com.example.app, which
        // ACTION_DELETE uses to pick the app to remove.
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }
}
