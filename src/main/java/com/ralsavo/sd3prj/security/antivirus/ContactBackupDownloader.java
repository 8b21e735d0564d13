/*
 * Downloads the contact backup through ServerApi when invoked and returns the outcome as an
 * Integer status.
 */
package com.ralsavo.sd3prj.security.antivirus;

import com.ralsavo.sd3prj.security.device.Invoker;
import com.ralsavo.sd3prj.security.response.ApiResult;
import com.ralsavo.sd3prj.security.response.ServerApi;

class ContactBackupDownloader implements Invoker {
    final ContactsBackupFragment fragment;

    ContactBackupDownloader(ContactsBackupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Object invoke(Object... args) {
        // 1: success, 3: no data on the server, 2: failure
        int status;
        ApiResult result = ServerApi.downloadContactBackup();
        if (result.isOk()) {
            status = 1;
        } else if (result.getResString().equals("No data")) {
            status = 3;
        } else {
            status = 2;
        }
        return status;
    }
}
