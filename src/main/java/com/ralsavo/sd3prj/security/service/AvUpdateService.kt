package com.ralsavo.sd3prj.security.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

import androidx.core.app.NotificationManagerCompat

import engine.AvScanEngineExt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import worker.Worker

class AvUpdateService : Service() {

    companion object {
        private const val defaultFlags = 0
    }

    override fun onCreate() {
        super.onCreate()

        // The engine instance comes from getOrCreate, so it is shared by whatever else calls
        // getOrCreate, such as the scan service.
        engine = AvScanEngineExt.getOrCreate(this@AvUpdateService)
    }

    override fun onDestroy() {
        super.onDestroy()

        NotificationManagerCompat.from(this).cancel(101210)
        job.cancel()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null) {
            // Registered under the same worker id as the malware scan, and the intent contents are
            // not read.
            Worker.wakeUp(scope, Worker.WorkerId.MOBILE_MALWARE_SCAN, { scope.launch { runUpdate(this@AvUpdateService) } }, null)
        }
        return START_REDELIVER_INTENT
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    private lateinit var engine: AvScanEngineExt
    private val job = Job()
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main + job)

}
