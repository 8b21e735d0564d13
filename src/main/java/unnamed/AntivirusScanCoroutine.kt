/*
 * Runs one antivirus scan for a ScanMainFragment and turns the outcome into stored state and
 * screens. Before scanning it checks three gates in a fixed order: whether the engine reports
 * complete, cloud consent, then network. It then records the scan settings and start time, runs
 * the engine on the IO dispatcher, and builds a JSON summary from the malicious results. Depending
 * on that summary it opens a result fragment or shows a clean dialog. All UI work goes through the
 * fragment passed in, and both error paths end in failScan.
 */
package unnamed

import android.view.WindowManager
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.ralsavo.sd3prj.antivirus.free.R
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.ArrayList
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AntivirusScanCoroutine(private val scanViewModel: ScanMainFragment) {

    suspend fun run() {
        scanViewModel.apply {
            // A new scan starts only when the engine reports complete; otherwise the user gets a
            // toast and no setting or UI state changes.
            if (!avScanEngineExt.isComplete()) {
                Toast.makeText(
                    context,
                    R.string.antivirus_scan_scanning,
                    Toast.LENGTH_LONG,
                ).show()
                return
            }

            val scanCloudAgree = Installer.get(
                false,
                "AntivirusScanCloudAgree",
                "AntivirusCategory",
            ) as Boolean
            if (!scanCloudAgree) {
                // This call returns at once, so the scan can continue only through startScan in
                // the dialog callback.
                requireActivity().showCloudAgreeDialog { startScan() }
                return
            }

            // Checked after consent, so a user who has not agreed sees the consent dialog first
            // and never the network dialog.
            if (!NetworkUtils.isNetworkAvailable()) {
                requireActivity().showNetworkDialog { startScan() }
                return
            }

            // Do scan
            val startTimeMillis = System.currentTimeMillis()

            // The two flags default differently: system scanning is on unless set, and data
            // scanning is off unless set.
            val bScanSystem = Installer.get(
                true,
                "AntivirusScanSystem",
                "AntivirusCategory",
            ) as Boolean

            val bScanData = Installer.get(
                false,
                "AntivirusScanData",
                "AntivirusCategory",
            ) as Boolean

            // The scan time is written before the engine runs, so it is recorded even when the
            // scan later fails or is cancelled.
            Installer.put(
                System.currentTimeMillis(),
                "AntivirusScanTime",
                "AntivirusCategory",
            )

            Installer.put(
                true,
                "AntivirusForeground",
                "AntivirusCategory",
            )

            requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

            try {
                val scanProgress = ScanProgress()
                binding.progressBar.progress = 0f
                // The bar starts at 0 in indeterminate mode, and onProgress reports percentages
                // through updateScanProgress.
                binding.progressBar.indeterminateMode = true
                binding.statusText.setText(R.string.antivirus_scan_main_progress_status_parsing)

                // The engine, context and callbacks are captured before switching to IO, so the IO
                // block never calls requireContext itself.
                val engine = avScanEngineExt
                val appContext = requireContext()
                val onProgress = { percent: Int -> updateScanProgress(percent, scanProgress) }
                val onFinished = { onScanStopped() }

                // withContext suspends run until engine.scan returns, so the checks below see the
                // engine's final state.
                withContext(Dispatchers.IO) {
                    engine.scan(
                        bScanSystem,
                        appContext,
                        onProgress,
                        bScanData,
                        onFinished,
                    )
                }
            } catch (e: CancellationException) {
                // This catch must stay before the Exception catch: CancellationException is an
                // Exception subclass and would otherwise go through failScan.
                e.printStackTrace()
                return
            } catch (e: Exception) {
                e.printStackTrace()
                failScan(this)
                return
            }

            try {
                // Scan was cancelled
                if (avScanEngineExt.isCancelled()) {
                    // When the engine was cancelled, the bar returns to 0 in determinate mode with
                    // the ready status, and no summary is stored.
                    binding.progressBar.progress = 0f
                    binding.progressBar.indeterminateMode = false
                    binding.statusText.setText(R.string.antivirus_scan_main_progress_status_ready)
                    return
                }

                // If the engine is neither cancelled nor complete after scan returns, nothing
                // below runs and the UI keeps its last state.
                if (avScanEngineExt.isComplete()) {
                    binding.progressBar.run {
                        // The bar animates to its maximum over 500 ms, and the status shows the
                        // ongoing text with 100% appended.
                        setProgressWithAnimation(progressMax, 500L)
                    }

                    binding.statusText.text = getString(
                        R.string.antivirus_scan_main_progress_status_ongoing
                    ) + "100%"

                    DebugLog.log("==========Scanned finish==========")

                    // -1 marks a category that was not scanned
                    var pkgRiskCount = if (Installer.get(
                            true,
                            "AntivirusScanSystem",
                            "AntivirusCategory",
                        ) as Boolean
                    ) 0 else -1

                    // Each malicious result adds one to its category, so with system scanning on
                    // and three malicious packages, pkgRiskCount goes from 0 to 3.
                    var fileRiskCount = if (Installer.get(
                            false,
                            "AntivirusScanData",
                            "AntivirusCategory",
                        ) as Boolean
                    ) 0 else -1

                    val sResultList: ArrayList<AvScanResult> = ArrayList()
                    for (result in avScanEngineExt.getResults()) {
                        if (result.isMalicious()) {
                            DebugLog.log(result.toString())
                            sResultList.add(result)

                            // Any result whose source kind is not PACKAGE_INFO counts as a file
                            // risk.
                            if (result.scannedFile.kind == SourceKind.PACKAGE_INFO) {
                                pkgRiskCount++
                            } else {
                                fileRiskCount++
                            }
                        }
                    }

                    // The TypeToken keeps the full ArrayList<AvScanResult> type for Gson, because
                    // the type argument is erased at runtime.
                    val type = object : TypeToken<ArrayList<AvScanResult>>() {}.type
                    val sJsonPfList = Gson().toJson(sResultList, type)

                    // The result list goes in as a JSON string, so the stored summary is JSON that
                    // contains another JSON string.
                    val scanSummary = ScanSummary(
                        pkgRiskCount,
                        fileRiskCount,
                        startTimeMillis,
                        sJsonPfList
                    )
                    val sJsonResult = Gson().toJson(scanSummary, scanSummaryType)

                    Installer.put(
                        sJsonResult,
                        "AntivirusScanSummary",
                        "AntivirusCategory",
                    )

                    // launch returns without waiting, so showCleanDialog is called before
                    // onScanClean has necessarily run.
                    if (sResultList.size > 0) {
                        addFragment(this, AntivirusResultFragment())
                    } else {
                        lifecycleScope.launch(Dispatchers.Main) {
                            onScanClean()
                        }
                        requireActivity().showCleanDialog(R.string.antivirus_scan_result_multiple_clean) {
                            onCleanDialogClosed()
                        }
                    }
                }
            } catch (e: CancellationException) {
                e.printStackTrace()
                return
            } catch (e: Exception) {
                e.printStackTrace()
                failScan(this)
                return
            }
        }
    }

    /**
     * Shows the failure toast, then animates the bar back to 0 over 500 ms and restores the ready
     * status.
     */
    private fun failScan(fragment: ScanMainFragment) {
        Toast.makeText(
            fragment.context,
            R.string.antivirus_scan_scanning_fail,
            Toast.LENGTH_LONG,
        ).show()

        // Binding access can throw once the view is destroyed, and catching that keeps failScan
        // from throwing out of run's catch blocks.
        try {
            fragment.binding.progressBar.run {
                setProgressWithAnimation(0f, 500L)
            }
            fragment.binding.statusText.setText(
                R.string.antivirus_scan_main_progress_status_ready
            )
        } catch (_: NullPointerException) {
            // The view is already gone
        }
    }

}
