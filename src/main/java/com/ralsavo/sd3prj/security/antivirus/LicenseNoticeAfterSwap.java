package com.ralsavo.sd3prj.security.antivirus;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.security.device.DialogHelper;

/**
 * Shows the settings host's licence notice once the fragment it replaced has destroyed its view,
 * since that dismisses every dialog of the helper (BaseFragment.onDestroyView).
 */
class LicenseNoticeAfterSwap extends FragmentManager.FragmentLifecycleCallbacks {
    final AppLockSettingsHost host;

    LicenseNoticeAfterSwap(AppLockSettingsHost host) {
        this.host = host;
    }

    @Override
    public void onFragmentViewDestroyed(FragmentManager fm, Fragment f) {
        fm.unregisterFragmentLifecycleCallbacks(this);
        if (f != host) {
            DialogHelper.showMessage(host.activity, host.getString(R.string.app_issue_title), host.getString(R.string.app_license_expired), new AppLockLicenseCheckAction(host));
        }
    }
}
