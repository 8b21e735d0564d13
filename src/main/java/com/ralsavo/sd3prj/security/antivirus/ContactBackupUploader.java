/*
 * Uploads the contact backup file from the fragment's files directory through ServerApi when
 * invoked and returns an Integer status.
 */
package com.ralsavo.sd3prj.security.antivirus;

import com.ralsavo.sd3prj.security.device.Invoker;
import com.ralsavo.sd3prj.security.response.ApiResult;
import com.ralsavo.sd3prj.security.response.ResponseParser;
import com.ralsavo.sd3prj.security.response.ServerApi;

import java.io.File;

class ContactBackupUploader implements Invoker {
    final ContactsBackupFragment fragment;

    ContactBackupUploader(ContactsBackupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Object invoke(Object... args) {
        // 1: backup succeeded, 2: backup failed
        int status;
        // The upload always reads the fixed path encryptbackupcontact.gz in the app's files
        // directory.
        ApiResult result = ServerApi.uploadContactBackup(new File(fragment.context.getFilesDir(), "encryptbackupcontact.gz").getAbsolutePath());
        if (result.isOk()) {
            // An ok transport result still counts as failure unless ResponseParser.isSuccess
            // accepts it.
            status = ResponseParser.isSuccess(result) ? 1 : 2;
        } else {
            status = 2;
        }
        return status;
    }
}
