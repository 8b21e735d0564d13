/*
 * Result handler for the PIN dialogs: any result, with its parameters ignored, starts the storage
 * volume access check on the main fragment.
 */
package com.ralsavo.sd3prj.security.antivirus;

import com.ralsavo.sd3prj.security.device.ResultCallback;

class StorageCheckCallback extends ResultCallback {
    final FileEncryptionMainFragment owner;

    StorageCheckCallback(FileEncryptionMainFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(Object... parameters) {
        owner.checkStorageVolumes();
    }
}
