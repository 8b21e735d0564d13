package com.ralsavo.sd3prj.security.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.ralsavo.sd3prj.security.device.ResultCallback;

/**
 * Answer of the new-version dialog: opens this app's store page and closes the launcher.
 */
class NewVersionDialogCallback extends ResultCallback {
    final Activity activity;

    NewVersionDialogCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Object... data) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
        }
        activity.finish();
    }
}
