package com.ralsavo.sd3prj.security.antivirus;

import com.ralsavo.sd3prj.security.device.ResultCallback;

/**
 * Refreshes the email summary once the text input dialog returns, whatever the result holds.
 */
class UrlFilterEmailCallback extends ResultCallback {

    final UrlFilterPreferenceFragment preferenceFragment;

    UrlFilterEmailCallback(UrlFilterPreferenceFragment preferenceFragment) {
        this.preferenceFragment = preferenceFragment;
    }

    @Override
    public void onResult(Object... result) {
        preferenceFragment.refreshSummary();
    }
}
