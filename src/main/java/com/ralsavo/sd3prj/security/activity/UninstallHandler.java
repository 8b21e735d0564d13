/*
 * Result callback that ignores its arguments and asks the system to uninstall this app. It builds
 * an ACTION_DELETE intent on a package: URI made from the activity's own package name and starts
 * it.
 */
package com.ralsavo.sd3prj.security.activity;

import android.content.Intent;
import android.net.Uri;

import com.ralsavo.sd3prj.security.device.ResultCallback;

class UninstallHandler extends ResultCallback {

    final MainFetActivity activity;

    UninstallHandler(MainFetActivity activity) {
        super();

        this.activity = activity;
    }

    @Override
    public void onResult(Object... args) {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + activity.getPackageName()));

        activity.startActivity(intent);
    }

}
