package com.ralsavo.sd3prj.security.antivirus;

class CountViewUpdater extends CountCallback {
    final PrivacyHomeFragment fragment;

    CountViewUpdater(PrivacyHomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    void onCountResult(int count) {
        fragment.hideLoadingDialog();

        // The count is cached on the fragment before the label is updated.
        fragment.count = count;
        fragment.countView.setText(String.valueOf(count));
    }
}
