/*
 * Shows the URL filter start screen, whose button gets a UrlFilterClickListener built around a
 * SafeBrowsingEnableAction. When an activity started with request code 1006 returns and the
 * accessibility service is enabled, it swaps in UrlFilterPreferenceFragment with slide animations.
 * That fragment goes on the back stack, so Back returns here.
 */
package com.ralsavo.sd3prj.security.antivirus;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.security.device.DeviceUtils;
import timber.log.Timber;

public class UrlFilterFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_url_filter_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SafeBrowsingEnableAction enableAction = new SafeBrowsingEnableAction(this);

        view.findViewById(R.id.b_encrypt).setOnClickListener(new UrlFilterClickListener(this, enableAction));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Timber.d("Status: onActivityResult = %d,%d", requestCode, resultCode);

        // The result code is not checked. The settings screen opens whenever request 1006 returns
        // with the accessibility service on, and otherwise this screen stays.
        if (requestCode == 1006 && DeviceUtils.isAccessibilityServiceEnabled()) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
            transaction.replace(R.id.fl_content, new UrlFilterPreferenceFragment(), UrlFilterPreferenceFragment.class.getSimpleName());
            transaction.addToBackStack(UrlFilterPreferenceFragment.class.getSimpleName());
            transaction.commit();
        }
    }
}
