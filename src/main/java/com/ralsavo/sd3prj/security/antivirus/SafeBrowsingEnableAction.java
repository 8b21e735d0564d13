package com.ralsavo.sd3prj.security.antivirus;

import androidx.fragment.app.FragmentTransaction;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.security.device.DeviceUtils;
import com.ralsavo.sd3prj.security.device.DialogHelper;
import com.ralsavo.sd3prj.security.device.ResultCallback;

/**
 * Opens the URL filter preferences only when the accessibility service is enabled. Otherwise it
 * shows a warning whose confirm leads to the settings.
 */
class SafeBrowsingEnableAction extends ResultCallback {
    final UrlFilterFragment fragment;

    SafeBrowsingEnableAction(UrlFilterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(Object... args) {
        if (DeviceUtils.isAccessibilityServiceEnabled()) {
            FragmentTransaction transaction = fragment.fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
            transaction.replace(R.id.fl_content, new UrlFilterPreferenceFragment(), UrlFilterPreferenceFragment.class.getSimpleName());
            // The back stack entry uses the same name as the fragment tag.
            transaction.addToBackStack(UrlFilterPreferenceFragment.class.getSimpleName());
            transaction.commit();
        } else {
            DialogHelper.showMessage(fragment.activity, null, fragment.getString(
                    R.string.safebrowsing_urlfilter_main_warning), new AccessibilitySettingsAction(this));
        }
    }
}
