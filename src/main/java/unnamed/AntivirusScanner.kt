/*
 * Finds APK files in external storage and installed packages, reads each one with the ScanCache
 * under the shared ScanEngine, and collects the resulting ItemScanFiles. Storage scans walk directories
 * recursively, either as java.io.File trees or as Storage Access Framework document trees, and all
 * branches add into one results list. Each non-null record is also sent to the listener on the
 * main dispatcher as it is found. A cancelled flag is checked at every recursive step and in the
 * package loop, so cancel() stops a scan that is running; cancel() also stops the engine, which
 * makes isComplete report true. scan() runs ScanResultsCollector over what was found: the local
 * engine first, then the cloud (sdk/api APIService) for what the engine found clean.
 */
package unnamed

import android.content.Context
import android.content.pm.PackageInfo
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.text.TextUtils
import android.util.Log
import android.util.SparseArray
import androidx.documentfile.provider.DocumentFile
import com.ralsavo.sd3prj.security.device.DeviceUtils
import com.ralsavo.sd3prj.security.device.PrefsHelper
import com.ralsavo.sd3prj.security.engine.ScanCache
import com.ralsavo.sd3prj.security.engine.ScanEngine
import com.ralsavo.sd3prj.security.engine.ScanListener
import com.ralsavo.sd3prj.security.item.ItemScanFile
import com.ralsavo.sd3prj.security.item.ItemScanResult
import com.ralsavo.sd3prj.security.sdk.api.APIRetrofit
import com.ralsavo.sd3prj.security.sdk.api.APIService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.io.File
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

class AntivirusScanner {
    private var engine: ScanEngine? = null
    val results = ArrayList<ItemScanResult>()
    private val pending = ArrayList<ItemScanFile>()
    private var targets: List<Any> = emptyList()
    private var scanSystem = false
    private var scanData = false
    var scanCompleted = false
    private var enabled = false
    @Volatile
    private var cancelled = false
    /**
     * Forwards to the engine, so this needs an instance built with a Context; the no-argument
     * constructor leaves engine null.
     */
    @get:Synchronized
    val pendingResults: List<ItemScanResult>
        get() = engine!!.results
    /**
     * ScanResultsCollector clears it when a scan starts, so a later scan runs again after a cancel.
     */
    @get:Synchronized
    @set:Synchronized
    var isCancelled: Boolean
        get() = cancelled
        set(value) { cancelled = value }
    /**
     * True while the engine is idle: no scan running, or the running one was stopped. With no
     * engine, enabled is false and the && returns false before engine is read.
     */
    @get:Synchronized
    val isComplete: Boolean
        get() = enabled && engine!!.isIdle

    fun isReady(): Boolean = enabled

    /**
     * Scans the primary volume and then, only if the AntivirusScanSDCard preference is set
     * (default false), the SD card. Both add into one list, which is returned unsorted.
     */
    suspend fun scanExternalStorage(context: Context?, listener: ScanListener?): ArrayList<ItemScanFile> {
        val results = ArrayList<ItemScanFile>()
        var storage: StorageType
        // External Storage
        storage = StorageType.DEFAULT
        if (DeviceUtils.hasStorageAccess(storage == StorageType.SDCARD)) {
            // On API 29, isExternalStorageLegacy() decides the path. It is only reached there
            // because the || stops early below 29, and API 30 and up always use direct File
            // access.
            val legacyStorage = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || Environment.isExternalStorageLegacy() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
            if (legacyStorage) {
                val externalFile = Environment.getExternalStorageDirectory()
                scanFile(context, engine, listener, externalFile, results)
            } else {
                val volume = DeviceUtils.findStorageVolume(storage == StorageType.SDCARD)
                // The volume's stored tree URI gets an encoded suffix before parsing. Without a
                // volume or tree URI this storage type is skipped.
                val treeUri = if (volume != null && volume.uri != null) Uri.parse(volume.uri.toString() + "%3A") else null
                if (treeUri != null) {
                    val rootUri = DocumentsContract.buildDocumentUriUsingTree(treeUri,
                            DocumentsContract.getTreeDocumentId(treeUri))
                    val rootDoc = DocumentFile.fromTreeUri(context!!, rootUri)!!
                    if (rootDoc.exists()) {
                        scanDocument(context, engine, listener, rootDoc, results)
                    }
                }
            }
        }

        // External Storage (SD Card)
        if (PrefsHelper.getBoolean("AntivirusScanSDCard", false, "AntivirusCategory")) {
            storage = StorageType.SDCARD
            if (DeviceUtils.hasStorageAccess(storage == StorageType.SDCARD)) {
                val volume = DeviceUtils.findStorageVolume(storage == StorageType.SDCARD)
                val treeUri = if (volume != null && volume.uri != null) Uri.parse(volume.uri.toString() + "%3A") else null
                if (treeUri != null) {
                    val rootUri = DocumentsContract.buildDocumentUriUsingTree(treeUri,
                            DocumentsContract.getTreeDocumentId(treeUri))
                    val rootDoc = DocumentFile.fromTreeUri(context!!, rootUri)!!
                    if (rootDoc.exists()) {
                        scanDocument(context, engine, listener, rootDoc, results)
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
    suspend fun scanInstalledPackages(context: Context?, listener: ScanListener?): ArrayList<ItemScanFile> {
        val results = ArrayList<ItemScanFile>()
        val packages = context!!.packageManager.getInstalledPackages(0)
        for (info in packages) {
            // Checked before each package, so cancel() stops the loop at the next package.
            if (cancelled) break
            val result = ScanCache.getInstance().scanPackage(context, info)
            Timber.d("AvScanFile = $result")
            if (result != null) {
                results.add(result)
                if (listener != null) {
                    withContext(Dispatchers.Main) { listener.onProgress(0, 0, result, ScanListener.ScanState.STATE_PARSING) }
                }
            }
        }
        if (results.size > 1) results.sortBy { it.path }
        return results
    }

    suspend fun scanDocument(context: Context?, engine: ScanEngine?, listener: ScanListener?, document: DocumentFile, results: ArrayList<ItemScanFile>) {
        if (cancelled) return
        val mimeType = if (document.isDirectory) "vnd.android.document/directory" else document.type
        // A document is treated as a file only when its MIME type is non-empty and is not the
        // directory type. A null type matches neither branch, so that document is skipped.
        val isFile = "vnd.android.document/directory" != mimeType && !TextUtils.isEmpty(mimeType)
        if (isFile && document.exists()) {
            val name = document.name
            // Only names ending in .apk are scanned, whatever their case. Nameless files are
            // ignored.
            if (name == null || !name.endsWith(".apk", ignoreCase = true)) return
            val result = ScanCache.getInstance().scanDocument(context, document)
            Timber.d("AvScanFile = $result")
            if (result != null) {
                results.add(result)
                if (listener != null) {
                    withContext(Dispatchers.Main) { listener.onProgress(0, 0, result, ScanListener.ScanState.STATE_PARSING) }
                }
            }
        } else if (document.isDirectory && document.exists()) {
            // Single documents (kind 0) cannot list children, so reaching this with one throws
            // UnsupportedOperationException.
            val directoryChildren = when (DocumentsContract.isTreeUri(document.uri)) {
                // single documents cannot list children
                false -> throw UnsupportedOperationException()
                else -> {
                    val documentContext = context!!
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
                                cursor.close()
                            } catch (e: RuntimeException) {
                                throw e
                            } catch (e: Exception) {
                                // ignored
                            }
                        }
                    }
                    Array(childUris.size) { DocumentFile.fromTreeUri(documentContext, childUris[it])!! }
                }
            }
            for (child in directoryChildren) {
                scanDocument(context, engine, listener, child, results)
            }
        }
    }

    /**
     * Walks the File tree depth-first. Unreadable entries are skipped, and non-APK files are
     * ignored at the leaves.
     */
    suspend fun scanFile(context: Context?, engine: ScanEngine?, listener: ScanListener?, file: File, results: ArrayList<ItemScanFile>) {
        if (cancelled) return
        if (file.isFile && file.canRead()) {
            if (!file.name.endsWith(".apk", ignoreCase = true)) return
            val result = ScanCache.getInstance().scanFile(context, file)
            Timber.d("AvScanFile = $result")
            if (result != null) {
                results.add(result)
                if (listener != null) {
                    withContext(Dispatchers.Main) { listener.onProgress(0, 0, result, ScanListener.ScanState.STATE_PARSING) }
                }
            }
        } else if (file.isDirectory && file.canRead()) {
            // The filter keeps directories and APK files before recursion. A null listing throws
            // through !!.
            val children = file.listFiles { f -> f.isDirectory || f.name.endsWith(".apk", ignoreCase = true) }!!
            for (child in children) {
                scanFile(context, engine, listener, child, results)
            }
        }
    }

    /**
     * Has no effect after completion. Otherwise it sets the flag the recursive walks check on
     * entry and stops the engine, which turns isComplete true.
     */
    fun cancel() {
        if (!isComplete) {
            cancelled = true
            engine!!.stop()
        }
    }

    /**
     * One scan for AntivirusScanCoroutine and AvScanService: the installed packages (system) and
     * storage (data), or only the given targets (File, DocumentFile or PackageInfo). The engine is
     * busy until it ends; ScanResultsCollector runs the phases and calls onFinished at the end.
     */
    suspend fun scan(system: Boolean, context: Context, onProgress: (Int) -> Unit, data: Boolean, onFinished: () -> Unit, items: List<Any> = emptyList()) {
        scanSystem = system
        scanData = data
        targets = items
        engine!!.initialize(context)
        engine!!.startScanning()
        try {
            suspendCoroutineUninterceptedOrReturn<Any?> {
                ScanResultsCollector(this, true, context, onProgress, DeviceUtils.isNetworkConnected(), onFinished, it).invoke(null, it)
            }
        } finally {
            engine!!.resetToIdle()
        }
    }

    /**
     * Quick phase: reads the targets (or the packages and storage) and matches them in the local
     * engine; every file gets a result.
     */
    fun runQuickScan(context: Context, onProgress: (Int) -> Unit, cont: Continuation<Any?>): Any? = suspend {
        pending.clear()
        for (item in targets) {
            when (item) {
                is File -> ScanCache.getInstance().scanFile(context, item)
                is DocumentFile -> ScanCache.getInstance().scanDocument(context, item)
                else -> ScanCache.getInstance().scanPackage(context, item as PackageInfo)
            }?.let { pending.add(it) }
        }
        if (targets.isEmpty() && scanSystem) pending.addAll(scanInstalledPackages(context, null))
        if (targets.isEmpty() && scanData) pending.addAll(scanExternalStorage(context, null))
        engine!!.scanFiles(context, pending)
        ScanCache.getInstance().save()
        withContext(Dispatchers.Main) { onProgress(50) }
        ArrayList(engine!!.results)
    }.startCoroutineUninterceptedOrReturn(cont)

    /**
     * Cloud phase: the files the local engine found clean go to the cloud scan (sdk/api
     * APIService) in groups of 10.
     */
    fun runCloudScan(context: Context, onProgress: (Int) -> Unit, cont: Continuation<Any?>): Any? = suspend {
        val found = ArrayList<ItemScanResult>()
        val rest = pending.filter { file -> results.none { it.itemScanFile === file && it.isVirus } }
        val api = APIService(context.packageName, DeviceUtils.getDeviceHash(), DeviceUtils.getDeviceHash())
        for ((index, group) in rest.chunked(10).withIndex()) {
            if (cancelled) break
            val files = SparseArray<ItemScanFile>()
            val requests = group.mapIndexed { i, f ->
                files.put(i + 1, f)
                APIRetrofit.AvRequest(i + 1, f.sha1 ?: "", f.dexSha1, f.sigSha1, f.packageName, f.fileName, 5, f.size, f.appName, f.source)
            }
            found.addAll(api.getCASResult(requests.toTypedArray(), files))
            withContext(Dispatchers.Main) { onProgress(50 + 50 * minOf(rest.size, (index + 1) * 10) / rest.size) }
        }
        found
    }.startCoroutineUninterceptedOrReturn(cont)

    companion object {
        /**
         * Global holder for the scanner that getInstance hands out.
         */
        @Volatile
        @JvmField
        var instance: AntivirusScanner? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): AntivirusScanner =
            instance ?: AntivirusScanner(context.applicationContext).also { instance = it }
    }

    constructor(context: Context?) {
        // shared engine, created once by ScanEngine itself
        engine = ScanEngine.getInstance(context!!)
        enabled = true
    }

    /**
     * Leaves the engine null and enabled false. Only cancelled and isComplete can be read safely,
     * and every scan call needs the Context constructor.
     */
    constructor() {}
}
