/*
 * Result callback that, whatever arguments it receives, opens the password-setting dialog on the
 * main activity, passing null as its second argument.
 */
package com.ralsavo.sd3prj.security.activity;

import com.ralsavo.sd3prj.security.device.DialogHelper;
import com.ralsavo.sd3prj.security.device.ResultCallback;

class PasswordSetHandler extends ResultCallback {

    final MainFetActivity activity;

    PasswordSetHandler(MainFetActivity activity) {
        super();

        this.activity = activity;
    }

    @Override
    public void onResult(Object... args) {
        DialogHelper.showPasswordSet(activity, null);
    }

}
