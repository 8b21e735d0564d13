/*
 * Each resume shows the loading dialog and starts AppLockCountTask, whose CountViewUpdater is
 * handed this fragment. A click first checks the licence feature that the tapped button needs. The
 * permission list then opens directly, while the app lock buttons go through the password dialogs
 * into EnableAppLockAction or OpenRecordsFragmentAction. onActivityResult picks the enable flow
 * back up on return from the usage access settings.
 */
package com.ralsavo.sd3prj.security.antivirus;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.security.credential.License;
import com.ralsavo.sd3prj.security.device.DeviceUtils;
import com.ralsavo.sd3prj.security.device.DialogHelper;
import com.ralsavo.sd3prj.security.device.PrefsHelper;
import com.ralsavo.sd3prj.security.device.ResultCallback;

/**
 * The privacy home: the permission detector, and the app lock with its locked-app count, its app
 * list and its records. The app lock parts need the password first.
 */
public class PrivacyHomeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Package-private so helpers handed this fragment can reach them; countView is set in
     * onViewCreated.
     */
    int count;
    TextView countView;

    @Override
    public void onResume() {
        super.onResume();

        showLoadingDialog();
        new AppLockCountTask(new CountViewUpdater(this)).execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_privacy_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        countView = view.findViewById(R.id.tv_count);
        view.findViewById(R.id.b_permission).setOnClickListener(this);
        view.findViewById(R.id.b_enable).setOnClickListener(this);
        view.findViewById(R.id.b_record).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The permission list needs the permission detector licence, the rest the app lock one.
        License license = License.getLicense();
        License.LicenseFeature feature = (v.getId() == R.id.b_permission)
                ? License.LicenseFeature.PERMISSION_DETECTOR : License.LicenseFeature.APP_LOCK;
        // A null licence counts as unlicensed. The message gets PrivacyLicenseCheckAction as its
        // callback, and the return stops the button's own action from running.
        if (license == null || !license.isServiceAvailable(feature)) {
            DialogHelper.showMessage(activity, getString(R.string.app_issue_title), getString(R.string.app_license_expired), new PrivacyLicenseCheckAction(this));
            return;
        }

        switch (v.getId()) {
            case R.id.b_permission:
                // The permission list needs no password; it slides in over fl_content and joins
                // the back stack under its class name, so Back returns here.
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                transaction.replace(R.id.fl_content, new PermissionListFragment(), PermissionListFragment.class.getSimpleName());
                transaction.addToBackStack(PermissionListFragment.class.getSimpleName());
                transaction.commit();
                break;
            case R.id.b_enable:
                showPassword(new EnableAppLockAction(this));
                break;
            case R.id.b_record:
                showPassword(new OpenRecordsFragmentAction(this));
                break;
        }
    }

    // Asks for the password, or has one set first, before the action runs
    private void showPassword(ResultCallback action) {
        // The GeneralSPSet flag in GeneralCategory decides the dialog: true verifies the existing
        // password, false, which is also the default when the flag was never stored, sets one
        // first; either way the action runs afterwards.
        if (PrefsHelper.getBoolean("GeneralSPSet", false, "GeneralCategory")) {
            DialogHelper.showPasswordVerify(activity, action);
        } else {
            DialogHelper.showPasswordSet(activity, action);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Back from the usage access settings (UsageAccessAction): the app list opens once granted
        if (requestCode == 1005 && DeviceUtils.hasUsageStatsPermission()) {
            new EnableAppLockAction(this).onResult();
        }
    }
}
