/*
 * Result callback that deletes the file chosen in FileDeleteActivity, reports success or failure
 * in a long toast and then closes the activity. The activity's fileType decides how filePath is
 * read: as a file system path or as a document URI string. Any values passed to onResult are
 * ignored.
 */
package com.ralsavo.sd3prj.security.activity;

import android.net.Uri;
import android.widget.Toast;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.security.device.ResultCallback;
import com.ralsavo.sd3prj.security.item.ItemScanFile;

import java.io.File;

import androidx.documentfile.provider.DocumentFile;

class DeleteFileCallback extends ResultCallback {

    final FileDeleteActivity activity;

    DeleteFileCallback(FileDeleteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Object... result) {
        // Stays false when the target is missing or not writable, or when the file type is neither
        // of the two handled kinds; each of these leads to the failure toast.
        boolean isDelete = false;
        if (this.activity.fileType == ItemScanFile.FileType.TYPE_FILE) {
            File file = new File(this.activity.filePath);
            if (file.exists() && file.canWrite()) {
                isDelete = file.delete();
            }
        } else if (this.activity.fileType == ItemScanFile.FileType.TYPE_DOCUMENT_FILE) {
            DocumentFile documentFile = DocumentFile.fromSingleUri(this.activity, Uri.parse(this.activity.filePath));
            if (documentFile != null && documentFile.exists() && documentFile.canWrite()) {
                isDelete = documentFile.delete();
            }
        }

        if (isDelete) {
            Toast.makeText(this.activity, R.string.antivirus_scan_result_delete_success, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this.activity, R.string.antivirus_scan_result_delete_fail, Toast.LENGTH_LONG).show();
        }
        this.activity.finish();
    }
}
