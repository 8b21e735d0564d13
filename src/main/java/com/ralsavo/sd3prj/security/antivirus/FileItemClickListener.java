/*
 * Handles taps in the file browser list of FileEncryptionBrowserFragment. Tapping a file opens a
 * non-cancelable progress dialog and runs a FileCryptTask that encrypts or decrypts it, reporting
 * through EncryptionResultCallback. Tapping a folder makes it the current path and loads its
 * contents with FileListLoader, which refreshes the adapter through FileListRefreshListener.
 */
package com.ralsavo.sd3prj.security.antivirus;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;

import com.ralsavo.sd3prj.security.g.FileCryptTask;
import com.ralsavo.sd3prj.security.item.ItemFile;
import com.ralsavo.sd3prj.security.device.DeviceUtils;

/**
 * Callback for handling file item onClick event
 */
class FileItemClickListener implements RecyclerTouchListener.RecyclerClickListener {
    final FileEncryptionBrowserFragment owner;

    FileItemClickListener(FileEncryptionBrowserFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position indexes the adapter's current item list, so it must match what is on
        // screen.
        ItemFile item = owner.adapter.items.get(position);
        if (item.getFileType() != ItemFile.FileType.TYPE_FOLDER) {
            // A new non-cancelable dialog replaces the fragment's progressDialog, and
            // EncryptionResultCallback later updates and dismisses it.
            owner.progressDialog = new ProgressDialog(owner.activity);
            owner.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            owner.progressDialog.setMax(100);
            owner.progressDialog.setIndeterminate(false);
            owner.progressDialog.setCancelable(false);
            owner.progressDialog.show();

            // The mode follows the item's flag: an encrypted file is decrypted and any other file
            // is encrypted.
            FileCryptTask task = new FileCryptTask(
                    item,
                    DeviceUtils.readEncryptedString("SPData"),
                    item.isEncrypted() ? FileCryptTask.CryptMode.MODE_DECRYPT : FileCryptTask.CryptMode.MODE_ENCRYPT,
                    new EncryptionResultCallback(this, item, position)
            );
            // Runs on the thread pool executor rather than AsyncTask's default serial executor, so
            // it does not wait behind other AsyncTasks.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // The current path is stored before loading, and the loading dialog stays until
            // FileListRefreshListener hides it.
            owner.currentPath = item.getPath();
            owner.showLoadingDialog();
            new FileListLoader(item.getPath(), owner.isUri, new FileListRefreshListener(this))
                    .execute();
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
    }
}
