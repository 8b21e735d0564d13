/*
 * Handles the server's answer to the authorization code sent from the credential web view. A
 * successful response whose credential parses starts a NetworkCheckTask, and its outcome goes to
 * LicenseResultCallback. An unparsable credential or a failed response shows the server issue
 * dialog instead, and dismissing that dialog closes the activity.
 */
package com.ralsavo.sd3prj.security.activity;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.security.credential.NetworkCheckTask;
import com.ralsavo.sd3prj.security.device.DialogHelper;
import com.ralsavo.sd3prj.security.response.ApiResult;
import com.ralsavo.sd3prj.security.response.ResponseParser;

import timber.log.Timber;
class ServerResponseHandler extends ResponseHandler {

    final LoginWebViewClient outer;

    ServerResponseHandler(LoginWebViewClient outer) {
        this.outer = outer;
    }

    @Override
    void onServerResponse(ApiResult response) {
        if (response.isOk()) {
            if (ResponseParser.parseCredentialFET(response)) {
                new NetworkCheckTask(new LicenseResultCallback(this)).execute();
            } else {
                DialogHelper.showMessage(this.outer.activity, this.outer.activity.getString(R.string.app_issue_title), this.outer.activity.getString(R.string.app_issue_server), new ServerErrorDismissCallback(this));
            }
        } else {
            // The failed response is logged in full because the dialog shows only the generic
            // server issue text.
            Timber.e(response.toString());
            DialogHelper.showMessage(this.outer.activity, this.outer.activity.getString(R.string.app_issue_title), this.outer.activity.getString(R.string.app_issue_server), new ServerFailDismissCallback(this));
        }
    }
}
