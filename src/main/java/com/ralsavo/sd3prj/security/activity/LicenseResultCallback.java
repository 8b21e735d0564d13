/*
 * Handles the outcome of the license check that starts after the server accepts the credential. On
 * success it logs any stored license, opens MainFetActivity and finishes the credential activity.
 * On failure it shows a license issue dialog, and dismissing that dialog closes the activity
 * through FinishActivityCallback.
 */
package com.ralsavo.sd3prj.security.activity;

import android.content.Intent;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.security.credential.CredentialCallback;
import com.ralsavo.sd3prj.security.credential.License;
import com.ralsavo.sd3prj.security.device.DialogHelper;

import timber.log.Timber;
class LicenseResultCallback extends CredentialCallback {

    final ServerResponseHandler outer;

    LicenseResultCallback(ServerResponseHandler outer) {
        this.outer = outer;
    }

    @Override
    public void onResult(boolean result) {
        if (result) {
            License license = License.getLicense();
            if (license != null) {
                Timber.d(license.toString());
            }
            Intent intent = new Intent(this.outer.outer.activity, MainFetActivity.class);
            // If a MainFetActivity already exists in the task, CLEAR_TOP closes the activities
            // above it instead of stacking a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.outer.outer.activity.startActivity(intent);
            this.outer.outer.activity.finish();
        } else {
            DialogHelper.showMessage(this.outer.outer.activity, this.outer.outer.activity.getString(R.string.app_issue_title), this.outer.outer.activity.getString(R.string.app_issue_license), new FinishActivityCallback(this));
        }
    }
}
