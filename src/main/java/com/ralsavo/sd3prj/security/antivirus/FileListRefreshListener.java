/*
 * After a folder opened by FileItemClickListener is loaded, replaces the browser adapter's
 * contents with the new list and hides the loading dialog shown before loading began.
 */
package com.ralsavo.sd3prj.security.antivirus;

import com.ralsavo.sd3prj.security.item.ItemFile;

import java.util.List;

/**
 * Listener for notifying loaded file list of an opened folder
 */
class FileListRefreshListener extends FileListListener {
    final FileItemClickListener owner;

    FileListRefreshListener(FileItemClickListener owner) {
        this.owner = owner;
    }

    @Override
    void onFilesLoaded(List<ItemFile> result) {
        // Clearing before adding keeps entries from the previous folder out of the new list.
        owner.owner.adapter.clear();
        owner.owner.adapter.addAll(result);
        owner.owner.adapter.notifyDataSetChanged();
        owner.owner.hideLoadingDialog();
    }
}
