/*
 * Runs malware scans as a started Android service. onStartCommand makes sure a license exists,
 * activating a trial when there is none or it has expired, and then launches a coroutine in
 * serviceScope for the intent. runScan reads the scan type from the intent and, on the background
 * dispatcher, scans a downloaded file, an installed package or a scheduled run. serviceScope is
 * tied to serviceJob on the main dispatcher, so cancelling the job in onDestroy stops every
 * coroutine the service started.
 */
package com.ralsavo.sd3prj.security.service

import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.IBinder
import android.provider.DocumentsContract
import unnamed.ActivationType
import unnamed.AntivirusScanner
import unnamed.AppStorageHelper
import unnamed.ContextOps
import unnamed.CoroutineUtils
import unnamed.DebugLog
import unnamed.DispatcherPool
import unnamed.DocFile
import unnamed.ForegroundTaskCoroutine
import unnamed.HashUtils
import unnamed.IllegalArgument
import unnamed.LicenseFeature
import unnamed.LicenseManager
import unnamed.MainDispatcherHolder
import unnamed.MultiCaseSuspendLambda
import unnamed.NotificationHelper
import unnamed.ScanLock
import unnamed.ScanType
import unnamed.SubscriptionStatus
import unnamed.TaskJob
import unnamed.TaskScope
import unnamed.TaskScopes
import java.io.File

public class AvScanService : Service() {

    val serviceJob = TaskJob()
    val serviceScope: TaskScope
    lateinit var avScanEngineExt: AntivirusScanner

    init {
        serviceScope = TaskScopes.create(ContextOps.plus(MainDispatcherHolder.dispatcher, serviceJob))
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

        val notificationManager: NotificationHelper = NotificationHelper(this)
        // Removes notifications 101202, 101205 and 101207 (null tag) so none outlive the service,
        // then cancels the shared job.
        notificationManager.manager.cancel(null, 101202)
        notificationManager.manager.cancel(null, 101205)
        notificationManager.manager.cancel(null, 101207)
        serviceJob.cancel(null)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null) {
            val scanLock: ScanLock = LicenseManager.instance
            val featureId = LicenseFeature.MOBILE_MALWARE_SCAN
            // A trial is granted when no license is present or it has expired, and it ends
            // 604800000 ms (seven days) from now. The scan is launched only if activation left a
            // current license; otherwise the intent is dropped.
            if (scanLock.currentLicense() == null || LicenseManager.isExpired()) {
                scanLock.activate(ActivationType.TRIAL, SubscriptionStatus.SUBSCRIBED, System.currentTimeMillis() + 604800000L)
                if (scanLock.currentLicense() != null) {
                    CoroutineUtils.launch(serviceScope, null, MultiCaseSuspendLambda(this, intent, null, 3), 3)
                }
            } else {
                CoroutineUtils.launch(serviceScope, null, MultiCaseSuspendLambda(this, intent, null, 3), 3)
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
        val isMobile = AppStorageHelper.isNetworkAvailable()
        if (!isMobile) {
            DebugLog.log("Error: Network is unavailable.")
            return
        }
        val currentTime = System.currentTimeMillis()
        HashUtils.put(currentTime, "AntivirusScanTime", "AntivirusCategory")
        HashUtils.put(false, "AntivirusForeground", "AntivirusCategory")
        // The "scanType" extra is an index into ScanType.values() that defaults to 0; an index
        // outside the enum throws ArrayIndexOutOfBoundsException.
        val scanType = ScanType.values()[intent.getIntExtra("scanType", 0)]
        when (scanType) {
            ScanType.DOWNLOAD -> {
                val scanFilePath = intent.getStringExtra("scanFilePath")
                if (!scanFilePath.isNullOrEmpty()) {
                    // The path may be a document URI, read through DocFile, or a plain file path,
                    // read through File. Either is scanned only if it exists and is readable.
                    val uri = Uri.parse(scanFilePath)
                    if (DocumentsContract.isDocumentUri(this, uri)) {
                        val documentFile = DocFile.fromUri(this, uri)
                        if (documentFile.exists() && documentFile.canRead()) {
                            CoroutineUtils.withContext(DispatcherPool.background, MultiCaseSuspendLambda(this, documentFile, null, 1))
                        }
                    } else {
                        val file = File(scanFilePath)
                        if (file.exists() && file.canRead()) {
                            CoroutineUtils.withContext(DispatcherPool.background, MultiCaseSuspendLambda(this, file, null, 1))
                        }
                    }
                }
            }
            ScanType.INSTALL -> {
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
                        CoroutineUtils.withContext(DispatcherPool.background, MultiCaseSuspendLambda(this, packageInfo, null, 2))
                    } catch (e: PackageManager.NameNotFoundException) {
                        e.printStackTrace()
                    }
                }
            }

            ScanType.SCHEDULE -> {
                CoroutineUtils.withContext(DispatcherPool.background, ForegroundTaskCoroutine(this, null, 0))
            }

            else -> throw IllegalArgument(0)
        }
    }

    companion object {

        const val defaultFlags = 0
    }
}
