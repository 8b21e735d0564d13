package com.ralsavo.sd3prj.security.antivirus;

import androidx.fragment.app.FragmentTransaction;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.security.device.DialogHelper;
import com.ralsavo.sd3prj.security.device.DeviceUtils;
import com.ralsavo.sd3prj.security.device.ResultCallback;

/**
 * Opens the app lock list only when usage stats access is granted. Otherwise it shows a warning
 * whose confirm leads to the settings.
 */
class EnableAppLockAction extends ResultCallback {
    final PrivacyHomeFragment fragment;

    EnableAppLockAction(PrivacyHomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(Object... args) {
        if (DeviceUtils.hasUsageStatsPermission()) {
            FragmentTransaction transaction = fragment.fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
            transaction.replace(R.id.fl_content, new AppLockListFragment(), AppLockListFragment.class.getSimpleName());
            transaction.addToBackStack(AppLockListFragment.class.getSimpleName());
            transaction.commit();
        } else {
            // Dismissing this dialog does nothing. Confirming runs UsageAccessAction.
            DialogHelper.showMessage(fragment.activity, null, fragment.getString(
                    R.string.privacymanager_applock_main_warning), new UsageAccessAction(this));
        }
    }
}
