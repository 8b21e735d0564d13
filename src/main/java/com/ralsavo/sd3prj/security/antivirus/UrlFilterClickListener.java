package com.ralsavo.sd3prj.security.antivirus;

import android.view.View;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.security.credential.License;
import com.ralsavo.sd3prj.security.credential.License.LicenseFeature;
import com.ralsavo.sd3prj.security.device.DialogHelper;
import com.ralsavo.sd3prj.security.device.PrefsHelper;
import com.ralsavo.sd3prj.security.device.ResultCallback;

/**
 * Protects the URL filter behind a license check and the app password, then runs the given action
 * once the password step is passed.
 */
class UrlFilterClickListener implements View.OnClickListener {
    final UrlFilterFragment fragment;
    final ResultCallback action;

    UrlFilterClickListener(UrlFilterFragment fragment, ResultCallback action) {
        this.fragment = fragment;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        License license = License.getLicense();
        // A missing license counts as expired.
        if (license != null && license.isServiceAvailable(LicenseFeature.URL_FILTER)) {
            // The stored flag decides the path: when it is true the existing password is verified,
            // otherwise a new password is set up first.
            if (PrefsHelper.getBoolean("GeneralSPSet", false, "GeneralCategory")) {
                DialogHelper.showPasswordVerify(fragment.activity, action);
            } else {
                DialogHelper.showPasswordSet(fragment.activity, action);
            }
        } else {
            // On confirm the license check dialog opens. The action is not run.
            DialogHelper.showMessage(fragment.activity, fragment.getString(R.string.app_issue_title),
                    fragment.getString(R.string.app_license_expired), new LicenseExpiredAction(this));
        }
    }
}
