/*
 * Finds APK files in external storage and installed packages, scans each one with a shared
 * ApkScanEngine, and collects the resulting ScanRecords. Storage scans walk directories
 * recursively, either as java.io.File trees or as Storage Access Framework document trees, and all
 * branches add into one results list. Each non-null record is also sent to the listener on the
 * main dispatcher as it is found. A cancelled flag is checked at every recursive step and in the
 * package loop, so cancel() stops a scan that is running; cancel() also marks the engine dirty,
 * which makes isComplete report true.
 */
package unnamed

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.text.TextUtils
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

class AntivirusScanner {
    private var scanner: ApkScanEngine? = null
    private var results: ArrayList<ScanRecord>? = null
    private var enabled = false
    private var cancelled = false
    /**
     * Forwards to the engine, so this needs an instance built with a Context; the no-argument
     * constructor leaves scanner null.
     */
    @get:Synchronized
    val pendingResults: ArrayList<ScanRecord?>
        get() = scanner!!.pendingResults
    @get:Synchronized
    val isCancelled: Boolean
        get() = cancelled
    /**
     * True once the engine's pending count equals its last scan size, or once the engine is marked
     * dirty. With no engine, enabled is false and the && returns false before scanner is read.
     */
    @get:Synchronized
    val isComplete: Boolean
        get() = enabled && (scanner!!.pendingResults.size == scanner!!.lastScanSize || scanner!!.isDirty)

    /**
     * Scans the primary volume and then, only if the AntivirusScanSDCard preference is set
     * (default false), the SD card. Both add into one list, which is returned unsorted.
     */
    suspend fun scanExternalStorage(context: Context?, listener: ScanListener?): ArrayList<ScanRecord> {
        val results = ArrayList<ScanRecord>()
        var storage: StorageType
        // External Storage
        storage = StorageType.DEFAULT
        if (AppStorageHelper.hasStorageAccess(storage)) {
            // On API 29, isExternalStorageLegacy() decides the path. It is only reached there
            // because the || stops early below 29, and API 30 and up always use direct File
            // access.
            val legacyStorage = Build.VERSION.SDK_INT < 29 || Environment.isExternalStorageLegacy() || Build.VERSION.SDK_INT >= 30
            if (legacyStorage) {
                val externalFile = Environment.getExternalStorageDirectory()
                scanFile(context, scanner, listener, externalFile, results)
            } else {
                val volume = AppStorageHelper.findStorageVolume(storage)
                // The volume's stored tree URI gets an encoded suffix before parsing. Without a
                // volume or tree URI this storage type is skipped.
                val treeUri = if (volume != null && volume.treeUri != null) Uri.parse(volume.treeUri + "%3A") else null
                if (treeUri != null) {
                    val rootUri = DocumentsContract.buildDocumentUriUsingTree(treeUri,
                            DocumentsContract.getTreeDocumentId(treeUri))
                    val rootDoc = SafDocument(context, rootUri)
                    if (rootDoc.exists()) {
                        scanDocument(context, scanner, listener, rootDoc, results)
                    }
                }
            }
        }

        // External Storage (SD Card)
        if ((getPreference(false, "AntivirusScanSDCard", "AntivirusCategory") as Boolean)!!) {
            storage = StorageType.SDCARD
            if (AppStorageHelper.hasStorageAccess(storage)) {
                val volume = AppStorageHelper.findStorageVolume(storage)
                val treeUri = if (volume != null && volume.treeUri != null) Uri.parse(volume.treeUri + "%3A") else null
                if (treeUri != null) {
                    val rootUri = DocumentsContract.buildDocumentUriUsingTree(treeUri,
                            DocumentsContract.getTreeDocumentId(treeUri))
                    val rootDoc = SafDocument(context, rootUri)
                    if (rootDoc.exists()) {
                        scanDocument(context, scanner, listener, rootDoc, results)
                    }
                }
            }
        }
        return results
    }

    /**
     * Scans every installed package and sorts the records by their natural order. The sort is
     * skipped when there are zero or one.
     */
    suspend fun scanInstalledPackages(context: Context?, listener: ScanListener?): ArrayList<ScanRecord> {
        val results = ArrayList<ScanRecord>()
        val packages = context!!.packageManager.getInstalledPackages(0)
        for (info in packages) {
            // Checked before each package, so cancel() stops the loop at the next package.
            if (cancelled) break
            val result = scanner!!.scanItem(context, info)
            log("AvScanFile = $result")
            if (result != null) {
                results.add(result)
                if (listener != null) {
                    withContext(Dispatchers.Main) { listener.scanProgressUpdate(result) }
                }
            }
        }
        if (results.size > 1) results.sort()
        return results
    }

    suspend fun scanDocument(context: Context?, scanner: ApkScanEngine?, listener: ScanListener?, document: SafDocument, results: ArrayList<ScanRecord>) {
        if (cancelled) return
        val mimeType = DocumentQueries.queryString(document.context, document.uri, "mime_type")
        // A document is treated as a file only when its MIME type is non-empty and is not the
        // directory type. A null type matches neither branch, so that document is skipped.
        val isFile = "vnd.android.document/directory" != mimeType && !TextUtils.isEmpty(mimeType)
        if (isFile && document.exists()) {
            val name = document.name
            // Only names ending in .apk are scanned, whatever their case. Nameless files are
            // ignored.
            if (name == null || !name.endsWith(".apk", ignoreCase = true)) return
            val result = scanner!!.scanItem(context, document)
            log("AvScanFile = $result")
            if (result != null) {
                results.add(result)
                if (listener != null) {
                    withContext(Dispatchers.Main) { listener.scanProgressUpdate(result) }
                }
            }
        } else if ("vnd.android.document/directory" == DocumentQueries.queryString(document.context, document.uri, "mime_type") && document.exists()) {
            // Single documents (kind 0) cannot list children, so reaching this with one throws
            // UnsupportedOperationException.
            val directoryChildren = when (document.kind) {
                // single documents cannot list children
                0 -> throw UnsupportedOperationException()
                else -> {
                    val documentContext = document.context
                    val resolver = documentContext.contentResolver
                    val parentUri = document.uri
                    val childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(parentUri,
                            DocumentsContract.getDocumentId(parentUri))
                    val childUris = ArrayList<Uri>()
                    var cursor: Cursor? = null
                    // If the query fails, the failure is logged and only the children collected so
                    // far are walked. This includes a null cursor, which makes cursor!! throw
                    // inside the try.
                    try {
                        cursor = resolver.query(childrenUri, arrayOf("document_id"), null, null, null)
                        while (cursor!!.moveToNext()) {
                            childUris.add(DocumentsContract.buildDocumentUriUsingTree(parentUri, cursor.getString(0)))
                        }
                    } catch (e: Exception) {
                        Log.w("DocumentFile", "Failed query: $e")
                    } finally {
                        if (cursor != null) {
                            try {
                                // A runtime failure while closing is rethrown, while checked
                                // exceptions from close are swallowed.
                                CloseUtils.close(cursor)
                            } catch (e: RuntimeException) {
                                throw e
                            } catch (e: Exception) {
                                // ignored
                            }
                        }
                    }
                    Array(childUris.size) { SafDocument(documentContext, childUris[it]) }
                }
            }
            for (child in directoryChildren) {
                scanDocument(context, scanner, listener, child, results)
            }
        }
    }

    /**
     * Walks the File tree depth-first. Unreadable entries are skipped, and non-APK files are
     * ignored at the leaves.
     */
    suspend fun scanFile(context: Context?, scanner: ApkScanEngine?, listener: ScanListener?, file: File, results: ArrayList<ScanRecord>) {
        if (cancelled) return
        if (file.isFile && file.canRead()) {
            if (!file.name.endsWith(".apk", ignoreCase = true)) return
            val result = scanner!!.scanItem(context, file)
            log("AvScanFile = $result")
            if (result != null) {
                results.add(result)
                if (listener != null) {
                    withContext(Dispatchers.Main) { listener.scanProgressUpdate(result) }
                }
            }
        } else if (file.isDirectory && file.canRead()) {
            // ApkFileFilter narrows the listing before recursion. A null listing throws through
            // !!.
            val children = file.listFiles(ApkFileFilter())!!
            for (child in children) {
                scanFile(context, scanner, listener, child, results)
            }
        }
    }

    /**
     * Has no effect after completion. Otherwise it sets the flag the recursive walks check on
     * entry and marks the engine dirty, which turns isComplete true.
     */
    fun cancel() {
        if (!isComplete) {
            cancelled = true
            scanner!!.isDirty = true
        }
    }

    companion object {
        /**
         * Global holder for a scanner; nothing in this class assigns it.
         */
        @Volatile
        @JvmField
        var instance: AntivirusScanner? = null
    }

    constructor(context: Context?) {
        // shared engine, created once with double-checked locking
        var engine = ApkScanEngine.instance
        if (engine == null) {
            synchronized(ApkScanEngine.pool) {
                engine = ApkScanEngine.instance
                if (engine == null) {
                    engine = ApkScanEngine(context)
                    ApkScanEngine.instance = engine
                }
            }
        }
        scanner = engine
        results = ArrayList()
        enabled = true
    }

    /**
     * Leaves the engine null and enabled false. Only cancelled and isComplete can be read safely,
     * and every scan call needs the Context constructor.
     */
    constructor() {}
}
