package com.ralsavo.sd3prj.security.antivirus;

import androidx.fragment.app.FragmentTransaction;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.security.device.ResultCallback;

/**
 * Opens the lock records screen in the content container and adds it to the back stack.
 */
class OpenRecordsFragmentAction extends ResultCallback {
    final PrivacyHomeFragment fragment;

    OpenRecordsFragmentAction(PrivacyHomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(Object... args) {
        FragmentTransaction transaction = fragment.fragmentManager.beginTransaction();
        // Enter and exit animations come first, then the pop animations, so going back plays in
        // reverse.
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        transaction.replace(R.id.fl_content, new AppLockRecordsFragment(), AppLockRecordsFragment.class.getSimpleName());
        // The back stack entry uses the same name as the fragment tag, so a back press returns to
        // the screen below.
        transaction.addToBackStack(AppLockRecordsFragment.class.getSimpleName());
        transaction.commit();
    }
}
