/*
 * Asks the user to confirm deleting one flagged item, then deletes it. onCreate copies three
 * intent extras into fields, and onResume checks them, shortens the name and passes DialogHelper
 * one ResultCallback for both listeners. On the confirming result, the callback deletes by
 * FileType, either a filesystem path through File or a content URI through DocumentsContract, and
 * toasts the outcome. Each callback result finishes the activity.
 */
package com.ralsavo.sd3prj.security.view

import android.net.Uri
import android.os.Bundle
import android.provider.DocumentsContract
import android.widget.Toast

import androidx.documentfile.provider.DocumentFile

import com.ralsavo.sd3prj.antivirus.free.R
import com.ralsavo.sd3prj.security.device.DialogHelper
import com.ralsavo.sd3prj.security.device.ResultCallback
import com.ralsavo.sd3prj.security.item.ItemScanFile

import java.io.File

class FileDeleteActivity : BaseActivity() {
    /**
     * These fields are filled from extras in onCreate and read in onResume; filePath holds a plain
     * path or a URI string depending on fileType.
     */
    private var fileName: String? = null
    private var filePath: String? = null
    private var fileType: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        fileName = intent.getStringExtra("fileName")
        filePath = intent.getStringExtra("filePath")
        fileType = intent.getStringExtra("fileType")
    }

    override fun onResume() {
        super.onResume()

        // A missing or empty extra shows the failure toast and closes the activity before any
        // dialog appears.
        if (fileName == null || fileName!!.isEmpty()) {
            Toast.makeText(this, R.string.antivirus_scan_result_delete_fail, Toast.LENGTH_LONG).show()
            finish()
            return
        }

        if (filePath == null || filePath!!.isEmpty()) {
            Toast.makeText(this, R.string.antivirus_scan_result_delete_fail, Toast.LENGTH_LONG).show()
            finish()
            return
        }

        if (fileType == null || fileType!!.isEmpty()) {
            Toast.makeText(this, R.string.antivirus_scan_result_delete_fail, Toast.LENGTH_LONG).show()
            finish()
            return
        }

        // Names longer than 15 characters become "..." plus their first 15, so a 20-character name
        // ends up 18 characters long.
        if (fileName!!.length > 15) {
            fileName = "..." + fileName!!.substring(0, 15)
        }

        val callback = object : ResultCallback() {
            override fun onResult(vararg objects: Any?) {
                // Only a first result equal to -1 starts deletion; either way the activity closes.
                if (objects[0] == -1) {
                    var deleted = false

                    // valueOf throws IllegalArgumentException if the "fileType" extra is not
                    // exactly the name of an ItemScanFile.FileType constant, as the scan
                    // notifications send it.
                    when (ItemScanFile.FileType.valueOf(fileType!!)) {
                        ItemScanFile.FileType.TYPE_PACKAGE -> {

                        }

                        ItemScanFile.FileType.TYPE_FILE -> {
                            val file = File(filePath!!)
                            // The && chain short-circuits, so delete() is attempted only on an
                            // existing, writable file; otherwise deleted stays false.
                            deleted = file.exists() && file.canWrite() && file.delete()
                        }

                        ItemScanFile.FileType.TYPE_DOCUMENT_FILE -> {
                            val uri = Uri.parse(filePath!!)

                            // The !! makes a null result from fromSingleUri throw rather than
                            // being checked.
                            val document = DocumentFile.fromSingleUri(this@FileDeleteActivity, uri)!!
                            if (document.canRead() && document.canWrite()) {
                                try {
                                    // Any exception from deleteDocument is swallowed, leaving
                                    // deleted false so the failure toast appears.
                                    deleted = DocumentsContract.deleteDocument(contentResolver, uri)
                                } catch (e: Exception) {
                                }
                            }
                        }
                    }

                    Toast.makeText(this@FileDeleteActivity, if (deleted) R.string.antivirus_scan_result_delete_success else R.string.antivirus_scan_result_delete_fail, Toast.LENGTH_LONG).show()
                }
                finish()
            }
        }
        // The same callback is passed twice, so either listener reaches onResult; the message is
        // the possibly shortened name, a malware label, a line break and the delete prompt.
        DialogHelper.showConfirm(this, null, "$fileName ${getString(R.string.antivirus_scan_result_single_malware)}\n${getString(R.string.antivirus_scan_result_delete)}", callback, callback)
    }
}
