package com.ralsavo.sd3prj.security.antivirus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.security.credential.License;

/**
 * Hosts the app lock list when the app lock is licensed; otherwise it shows the licence notice
 * once the fragment that it replaced is gone.
 */
public class AppLockSettingsHost extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_app_lock_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        License license = License.getLicense();
        if (license != null && license.isServiceAvailable(License.LicenseFeature.APP_LOCK)) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.fl_settings, new AppLockListFragment(), AppLockListFragment.class.getSimpleName())
                    .commit();
        } else {
            fragmentManager.registerFragmentLifecycleCallbacks(new LicenseNoticeAfterSwap(this), false);
        }
    }
}
