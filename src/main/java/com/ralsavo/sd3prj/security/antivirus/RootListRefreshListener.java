/*
 * Takes a loaded file list for the browser fragment, replaces the adapter's contents with it,
 * redraws the list and hides the loading dialog.
 */
package com.ralsavo.sd3prj.security.antivirus;

import com.ralsavo.sd3prj.security.item.ItemFile;

import java.util.List;

/**
 * Listener for notifying loaded file list
 */
class RootListRefreshListener extends FileListListener {
    final FileEncryptionBrowserFragment owner;

    RootListRefreshListener(FileEncryptionBrowserFragment owner) {
        this.owner = owner;
    }

    @Override
    void onFilesLoaded(List<ItemFile> result) {
        // Clearing first keeps the previous listing's entries out of the new one.
        owner.adapter.clear();
        owner.adapter.addAll(result);
        owner.adapter.notifyDataSetChanged();
        owner.hideLoadingDialog();
    }
}
