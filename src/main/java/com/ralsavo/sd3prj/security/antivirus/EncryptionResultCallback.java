/*
 * Receives progress and the result of one file encryption or decryption started by
 * FileItemClickListener, and reflects it in the browser fragment reached through owner.owner. On
 * success it updates the list item in place and refreshes its row, on failure it shows a toast,
 * and while running it moves the progress dialog.
 */
package com.ralsavo.sd3prj.security.antivirus;

import android.widget.Toast;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.security.g.CryptProgressListener;
import com.ralsavo.sd3prj.security.item.ItemFile;

/**
 * Helper callback for handling the file encryption/decryption result
 */
class EncryptionResultCallback extends CryptProgressListener {
    /**
     * The click listener, the list item and its adapter position, so a result can update the right
     * row.
     */
    final FileItemClickListener owner;
    final ItemFile file;
    final int position;

    EncryptionResultCallback(FileItemClickListener owner, ItemFile file, int position) {
        this.owner = owner;
        this.file = file;
        this.position = position;
    }

    @Override
    public void onCryptProgress(int progress, ItemFile item, CryptProgressListener.CryptState state) {
        switch (state) {
            case STATE_SUCCESS:
                // Only a non-null result item updates the entry and closes the dialog. The
                // encrypted flag is flipped because the operation turned it into the opposite
                // state.
                if (null != item) {
                    this.file.setPath(item.getPath());
                    this.file.setName(item.getName());
                    this.file.setEncrypted(!this.file.isEncrypted());
                    owner.owner.progressDialog.dismiss();
                    owner.owner.adapter.notifyItemChanged(position);
                }
                break;
            case STATE_FAILED:
                // The file's flag is still the pre-operation value, so an encrypted file means a
                // failed decryption.
                Toast.makeText(owner.owner.activity, this.file.isEncrypted() ? R.string.privacymanager_fileencryption_decryption_failed : R.string.privacymanager_fileencryption_encryption_failed, Toast.LENGTH_LONG).show();
                owner.owner.progressDialog.dismiss();
                break;
            case STATE_ONGOING:
                // The progress dialog's maximum is 100, as set by FileItemClickListener.
                owner.owner.progressDialog.setProgress(progress);
                break;
        }
    }
}
