package com.ralsavo.sd3prj.security.antivirus;

import com.ralsavo.sd3prj.security.item.ItemFile;

import java.util.List;

/**
 * Listener for returning loaded array of files
 */
abstract class FileListListener {
    /**
     * Called with the loaded list, which is never null.
     */
    abstract void onFilesLoaded(List<ItemFile> result);
}
