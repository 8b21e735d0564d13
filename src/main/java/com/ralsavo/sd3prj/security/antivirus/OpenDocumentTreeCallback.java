/*
 * When the primary-storage hint is dismissed, opens the system folder-tree picker from the main
 * fragment with request code 1002, which that fragment's onActivityResult handles.
 */
package com.ralsavo.sd3prj.security.antivirus;

import android.content.Intent;

import com.ralsavo.sd3prj.security.device.ResultCallback;

class OpenDocumentTreeCallback extends ResultCallback {
    final FileEncryptionMainFragment owner;

    OpenDocumentTreeCallback(FileEncryptionMainFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(Object... parameters) {
        owner.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 1002);
    }
}
