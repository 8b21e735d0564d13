/*
 * Gates entry to file encryption. If the license grants the feature, a stored flag decides whether
 * the user verifies an existing PIN or sets a new one, and both dialogs report to the passed
 * callback. Otherwise a license-expired message is shown, and dismissing it opens the license
 * check dialog.
 */
package com.ralsavo.sd3prj.security.antivirus;

import android.view.View;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.security.credential.License;
import com.ralsavo.sd3prj.security.device.DialogHelper;
import com.ralsavo.sd3prj.security.device.PrefsHelper;
import com.ralsavo.sd3prj.security.device.ResultCallback;

class EncryptButtonClickListener implements View.OnClickListener {
    final FileEncryptionMainFragment owner;
    final ResultCallback callback;

    EncryptButtonClickListener(FileEncryptionMainFragment owner, ResultCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        License license = License.getLicense();

        // A null license is treated the same as one without the feature.
        if (license != null && license.isServiceAvailable(License.LicenseFeature.FILE_ENCRYPTION)) {
            // The flag defaults to false, so a missing preference leads to setting a new PIN
            // instead of verifying one.
            boolean fileEncryptionPinSet = PrefsHelper.getBoolean("GeneralSPSet", false, "GeneralCategory");
            if (fileEncryptionPinSet) {
                DialogHelper.showPasswordVerify(owner.activity, callback);
            } else {
                DialogHelper.showPasswordSet(owner.activity, callback);
            }
        } else {
            DialogHelper.showMessage(owner.activity, owner.getString(R.string.app_issue_title), owner.getString(R.string.app_license_expired), new EncryptLicenseCheckCallback(this));
        }
    }
}
