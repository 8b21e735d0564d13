/*
 * When the SD-card hint is dismissed, opens the system folder-tree picker with request code 1002,
 * handled by the main fragment's onActivityResult.
 */
package com.ralsavo.sd3prj.security.antivirus;

import android.content.Intent;

import com.ralsavo.sd3prj.security.device.ResultCallback;

class OpenSdCardTreeCallback extends ResultCallback {
    final FileEncryptionMainFragment owner;

    OpenSdCardTreeCallback(FileEncryptionMainFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(Object... parameters) {
        owner.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 1002);
    }
}
