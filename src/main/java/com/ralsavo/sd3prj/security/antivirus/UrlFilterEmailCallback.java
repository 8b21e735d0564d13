package com.ralsavo.sd3prj.security.antivirus;

import com.ralsavo.sd3prj.security.device.PrefsHelper;
import com.ralsavo.sd3prj.security.device.ResultCallback;

/**
 * Stores the email typed in the text input dialog, then refreshes the summary.
 */
class UrlFilterEmailCallback extends ResultCallback {

    final UrlFilterPreferenceFragment preferenceFragment;

    UrlFilterEmailCallback(UrlFilterPreferenceFragment preferenceFragment) {
        this.preferenceFragment = preferenceFragment;
    }

    @Override
    public void onResult(Object... result) {
        PrefsHelper.putString("SafeBrowsingUrlFilterEmail", (String) result[0], "SafeBrowsingCategory");
        preferenceFragment.refreshSummary();
    }
}
