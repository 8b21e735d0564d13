/*
 * Runs a one-shot antivirus signature update as a started Android service. Each non-null start
 * intent launches runUpdate on a main-thread scope tied to job, with the download on the IO
 * dispatcher. The installed version in preferences is replaced only when the engine accepts the
 * new file. The service stops itself after posting the result, and onDestroy cancels job.
 */
package com.ralsavo.sd3prj.security.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

import androidx.core.app.NotificationManagerCompat

import com.ralsavo.sd3prj.antivirus.free.R
import com.ralsavo.sd3prj.security.api.APIService
import com.ralsavo.sd3prj.security.api.getSignature
import com.ralsavo.sd3prj.security.device.NotificationHelper
import com.ralsavo.sd3prj.security.device.PrefsHelper
import com.ralsavo.sd3prj.security.engine.ScanEngine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AvUpdateService : Service() {

    override fun onCreate() {
        super.onCreate()

        // The engine instance comes from getInstance, so it is shared by whatever else calls
        // getInstance, such as the scan service.
        engine = ScanEngine.getInstance(this@AvUpdateService)
    }

    override fun onDestroy() {
        super.onDestroy()

        NotificationManagerCompat.from(this).cancel(101210)
        // Because scope is built on job, this also cancels any runUpdate still running.
        job.cancel()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null) {
            // The intent contents are not read.
            scope.launch { runUpdate(this@AvUpdateService) }
        }
        // If the process dies before stopSelf, the system restarts the service with the last
        // intent, so the update runs again.
        return START_REDELIVER_INTENT
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Downloads a newer signature file than the installed one (file "avraw") and loads it into the
     * engine; the result shows as notification 101211.
     */
    private suspend fun runUpdate(context: Context) {
        val installed = PrefsHelper.getString("AntivirusScanSigPreVersion", "0000000000", "AntivirusCategory")
        // A null result counts as a failed download in the checks below.
        val version = withContext(Dispatchers.IO) { APIService.getSignature(installed!!) {} }
        val raw = context.getFileStreamPath("avraw")
        engine.initialize(context)
        // The check stops at the first false, so updateDatabase runs only for a new version whose
        // file exists; use closes the stream.
        val updated = version != null && version != installed && raw.exists() && raw.inputStream().use { engine.updateDatabase(it) }
        if (updated) {
            PrefsHelper.putString("AntivirusScanSigPreVersion", version, "AntivirusCategory")
        }
        // The download is removed even on failure, so a later run never reuses it.
        raw.delete()
        NotificationHelper.showNotification(101211, getString(R.string.app_name),
                getString(if (updated) R.string.antivirus_scan_update_result_finish else if (version == null) R.string.antivirus_scan_update_result_fail else R.string.antivirus_scan_update_result_noneed), null)
        stopSelf()
    }

    /**
     * This is set in onCreate, which runs before any onStartCommand.
     */
    private lateinit var engine: ScanEngine
    private val job = Job()
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main + job)

}
