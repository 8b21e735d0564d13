/*
 * Runs malware scans as a started Android service. onStartCommand makes sure a license exists,
 * activating a trial when there is none or it has expired, and then launches a coroutine in
 * serviceScope for the intent. runScan reads the scan type from the intent and, on the background
 * dispatcher, scans a downloaded file, an installed package or a scheduled run, each with its
 * progress and result notifications. serviceScope is tied to serviceJob on the main dispatcher, so
 * cancelling the job in onDestroy stops every coroutine the service started.
 */
package com.ralsavo.sd3prj.security.service

import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.IBinder
import android.provider.DocumentsContract
import androidx.documentfile.provider.DocumentFile
import com.ralsavo.sd3prj.antivirus.free.R
import com.ralsavo.sd3prj.security.credential.License
import com.ralsavo.sd3prj.security.device.DeviceUtils
import com.ralsavo.sd3prj.security.device.NotificationHelper
import com.ralsavo.sd3prj.security.device.PrefsHelper
import com.ralsavo.sd3prj.security.service.AntivirusScanService.ScanType
import com.ralsavo.sd3prj.security.view.FileDeleteActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import unnamed.AntivirusScanner
import java.io.File

public class AvScanService : Service() {

    val serviceJob = Job()
    val serviceScope: CoroutineScope
    lateinit var avScanEngineExt: AntivirusScanner

    init {
        serviceScope = CoroutineScope(Dispatchers.Main + serviceJob)
    }

    override fun onBind(intent: Intent?): IBinder? {
        // Returning null means clients cannot bind, so the service runs only through start
        // commands.
        return null
    }

    override fun onCreate() {
        super.onCreate()
        
        avScanEngineExt = AntivirusScanner.getInstance(this)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Removes progress notifications 101202, 101205 and 101207 so none outlive the service,
        // then cancels the shared job.
        NotificationHelper.cancelNotification(101202)
        NotificationHelper.cancelNotification(101205)
        NotificationHelper.cancelNotification(101207)
        serviceJob.cancel(null)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null) {
            val featureId = License.LicenseFeature.SCAN_MOBILE_MALWARE
            // A trial is granted when no license is present or it has expired, and it ends
            // 604800000 ms (seven days) from now. The scan is launched only if activation left a
            // current license; otherwise the intent is dropped.
            if (License.getLicense() == null || License.getLicense().isExpired) {
                License.setLicense(License.LicenseType.TRIAL, License.LicenseStatus.SUBSCRIBED, System.currentTimeMillis() + 604800000L)
                if (License.getLicense() != null) {
                    serviceScope.launch { runScan(intent) }
                }
            } else {
                serviceScope.launch { runScan(intent) }
            }
        }
        // If the process is killed, Android restarts the service and delivers the same intent
        // again.
        return START_REDELIVER_INTENT
    }

    /**
     * Needs onCreate to have set avScanEngineExt first. Nothing is scanned when the engine is not
     * ready or there is no network. Otherwise the scan time is stored and the foreground flag is
     * cleared before dispatching.
     */
    suspend fun runScan(intent: Intent) {
        if (!avScanEngineExt.isReady()) {
            return
        }
        val isConnected = DeviceUtils.isNetworkConnected()
        if (!isConnected) {
            Timber.d("Error: Network is unavailable.")
            return
        }
        val currentTime = System.currentTimeMillis()
        PrefsHelper.putLong("AntivirusScanTime", currentTime, "AntivirusCategory")
        PrefsHelper.putBoolean("AntivirusForeground", false, "AntivirusCategory")
        // The "scanType" extra is an index into ScanType.values() that defaults to 0
        // (TYPE_SCHEDULE); an index outside the enum throws ArrayIndexOutOfBoundsException.
        val scanType = ScanType.values()[intent.getIntExtra("scanType", 0)]
        when (scanType) {
            ScanType.TYPE_DOWNLOAD -> {
                val scanFilePath = intent.getStringExtra("scanFilePath")
                if (!scanFilePath.isNullOrEmpty()) {
                    // The path may be a document URI, read through DocumentFile, or a plain file
                    // path, read through File. Either is scanned only if it exists and is readable.
                    val uri = Uri.parse(scanFilePath)
                    if (DocumentsContract.isDocumentUri(this, uri)) {
                        val documentFile = DocumentFile.fromSingleUri(this, uri)!!
                        if (documentFile.exists() && documentFile.canRead()) {
                            withContext(Dispatchers.Default) { scanAndNotify(101205, documentFile.name, documentFile) }
                        }
                    } else {
                        val file = File(scanFilePath)
                        if (file.exists() && file.canRead()) {
                            withContext(Dispatchers.Default) { scanAndNotify(101205, file.name, file) }
                        }
                    }
                }
            }
            ScanType.TYPE_INSTALL -> {
                val scanPackageName = intent.getStringExtra("scanPackageName")
                if (!scanPackageName.isNullOrEmpty()) {
                    // If the package is not installed, the stack trace is printed and nothing is
                    // scanned.
                    try {
                        //noinspection deprecation
                        val packageInfo = packageManager.getPackageInfo(
                                scanPackageName,
                                PackageManager.GET_SIGNATURES or PackageManager.GET_META_DATA or
                                        PackageManager.GET_DISABLED_COMPONENTS
                        )
                        withContext(Dispatchers.Default) { scanAndNotify(101207, packageInfo.applicationInfo!!.loadLabel(packageManager).toString(), packageInfo) }
                    } catch (e: PackageManager.NameNotFoundException) {
                        e.printStackTrace()
                    }
                }
            }

            ScanType.TYPE_SCHEDULE -> {
                withContext(Dispatchers.Default) { scanAndNotify(101202, getString(R.string.antivirus_scan_settings_category_scheduled_scan), null) }
            }

            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * One scan with its notifications: progress under notificationId, then the result under
     * notificationId + 1. A scheduled scan (no target) covers what the settings select; a single
     * malicious file's result opens FileDeleteActivity for it.
     */
    private suspend fun scanAndNotify(notificationId: Int, name: String?, target: Any?) {
        val appName = getString(R.string.app_name)
        NotificationHelper.cancelNotification(notificationId + 1)
        NotificationHelper.showNotification(notificationId, appName, getString(R.string.antivirus_scan_main_progress_status_ongoing) + " " + name, null)
        avScanEngineExt.scan(PrefsHelper.getBoolean("AntivirusScanSystem", true, "AntivirusCategory"), this, {}, PrefsHelper.getBoolean("AntivirusScanData", false, "AntivirusCategory"), {}, listOfNotNull(target))
        val threats = avScanEngineExt.results.filter { it.isVirus }
        var contentIntent = packageManager.getLaunchIntentForPackage(packageName) ?: Intent()
        if (target != null && threats.size == 1 && threats[0].itemScanFile.fileType != com.ralsavo.sd3prj.security.item.ItemScanFile.FileType.TYPE_PACKAGE) {
            contentIntent = Intent(this, FileDeleteActivity::class.java)
                .putExtra("filePath", threats[0].itemScanFile.path)
                .putExtra("fileName", threats[0].itemScanFile.fileName)
                .putExtra("fileType", threats[0].itemScanFile.fileType.toString())
        }
        val detail = if (threats.isNotEmpty()) String.format(getString(R.string.antivirus_scan_result_multiple_malware), threats.size) else getString(R.string.antivirus_scan_result_multiple_clean)
        NotificationHelper.cancelNotification(notificationId)
        NotificationHelper.showNotification(notificationId + 1, appName, "$name: $detail",
                PendingIntent.getActivity(this, notificationId + 1, contentIntent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE))
    }
}
