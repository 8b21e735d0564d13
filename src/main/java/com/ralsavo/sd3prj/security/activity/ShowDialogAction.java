/*
 * Result callback that ignores its params and opens the password-setting dialog on
 * MainPremiumActivity, passing null as the second argument.
 */
package com.ralsavo.sd3prj.security.activity;

import com.ralsavo.sd3prj.security.device.DialogHelper;
import com.ralsavo.sd3prj.security.device.ResultCallback;

/**
 * Shows the password setting dialog
 */

class ShowDialogAction extends ResultCallback {
    final MainPremiumActivity activity;

    ShowDialogAction(MainPremiumActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onResult(Object... params) {
        DialogHelper.showPasswordSet(activity, null);
    }
}
