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
import com.ralsavo.sd3prj.security.device.DeviceUtils
import com.ralsavo.sd3prj.security.device.DialogHelper
import com.ralsavo.sd3prj.security.device.PrefsHelper
import com.ralsavo.sd3prj.security.device.ResultCallback
import com.ralsavo.sd3prj.security.item.ItemScanFile
import com.ralsavo.sd3prj.security.item.ItemScanResult
import com.ralsavo.sd3prj.security.item.ItemScanSummary
import com.google.gson.Gson
import java.util.ArrayList
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class AntivirusScanCoroutine(private val fragment: ScanMainFragment) {

    suspend fun run() {
        fragment.apply {
            // A new scan starts only when the engine reports complete; otherwise the user gets a
            // toast and no setting or UI state changes.
            if (!avScanEngineExt.isComplete) {
                Toast.makeText(
                    context,
                    R.string.antivirus_scan_scanning,
                    Toast.LENGTH_LONG,
                ).show()
                return
            }

            val scanCloudAgree = PrefsHelper.getBoolean(
                "AntivirusScanCloudAgree",
                false,
                "AntivirusCategory",
            )
            if (!scanCloudAgree) {
                // This call returns at once, so the scan can continue only through startScan in
                // the dialog callback.
                DialogHelper.showCloudAgreement(requireActivity(), object : ResultCallback() {
                    override fun onResult(vararg data: Any?) { startScan() }
                })
                return
            }

            // Checked after consent, so a user who has not agreed sees the consent dialog first
            // and never the network dialog.
            if (!DeviceUtils.isNetworkConnected()) {
                DialogHelper.showNetworkDialog(requireActivity(), object : ResultCallback() {
                    override fun onResult(vararg data: Any?) { if (data[0] == -1) startScan() }
                })
                return
            }

            // Do scan
            val startTimeMillis = System.currentTimeMillis()

            // The two flags default differently: system scanning is on unless set, and data
            // scanning is off unless set.
            val scanSystem = PrefsHelper.getBoolean(
                "AntivirusScanSystem",
                true,
                "AntivirusCategory",
            )

            val scanData = PrefsHelper.getBoolean(
                "AntivirusScanData",
                false,
                "AntivirusCategory",
            )

            // The scan time is written before the engine runs, so it is recorded even when the
            // scan later fails or is cancelled.
            PrefsHelper.putLong(
                "AntivirusScanTime",
                System.currentTimeMillis(),
                "AntivirusCategory",
            )

            PrefsHelper.putBoolean(
                "AntivirusForeground",
                true,
                "AntivirusCategory",
            )

            requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

            try {
                binding.circularProgressBar.progress = 0f
                // The bar starts at 0 in indeterminate mode, and onProgress reports percentages
                // through updateScanProgress.
                binding.circularProgressBar.indeterminateMode = true
                binding.tvStatus.setText(R.string.antivirus_scan_main_progress_status_parsing)

                // The engine, context and callbacks are captured before switching to IO, so the IO
                // block never calls requireContext itself.
                val engine = avScanEngineExt
                val appContext = requireContext()
                val onProgress = { percent: Int -> updateScanProgress(percent) }
                val onFinished = { onScanStopped() }

                // withContext suspends run until engine.scan returns, so the checks below see the
                // engine's final state.
                withContext(Dispatchers.IO) {
                    engine.scan(
                        scanSystem,
                        appContext,
                        onProgress,
                        scanData,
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
                if (avScanEngineExt.isCancelled) {
                    // When the engine was cancelled, the bar returns to 0 in determinate mode with
                    // the ready status, and no summary is stored.
                    binding.circularProgressBar.progress = 0f
                    binding.circularProgressBar.indeterminateMode = false
                    binding.tvStatus.setText(R.string.antivirus_scan_main_progress_status_ready)
                    return
                }

                // If the engine is neither cancelled nor complete after scan returns, nothing
                // below runs and the UI keeps its last state.
                if (avScanEngineExt.isComplete) {
                    binding.circularProgressBar.run {
                        // The bar animates to its maximum over 500 ms, and the status shows the
                        // ongoing text with 100% appended.
                        setProgressWithAnimation(progressMax, 500L)
                    }

                    binding.tvStatus.text = getString(
                        R.string.antivirus_scan_main_progress_status_ongoing
                    ) + "100%"

                    Timber.d("==========Scanned finish==========")

                    // -1 marks a category that was not scanned
                    var pkgRiskCount = if (PrefsHelper.getBoolean(
                            "AntivirusScanSystem",
                            true,
                            "AntivirusCategory",
                        )
                    ) 0 else -1

                    // Each malicious result adds one to its category, so with system scanning on
                    // and three malicious packages, pkgRiskCount goes from 0 to 3.
                    var fileRiskCount = if (PrefsHelper.getBoolean(
                            "AntivirusScanData",
                            false,
                            "AntivirusCategory",
                        )
                    ) 0 else -1

                    val threats: ArrayList<ItemScanResult> = ArrayList()
                    for (result in avScanEngineExt.results) {
                        if (result.isVirus) {
                            Timber.d(result.toString())
                            threats.add(result)

                            // Any result whose file type is not TYPE_PACKAGE counts as a file
                            // risk.
                            if (result.itemScanFile.fileType == ItemScanFile.FileType.TYPE_PACKAGE) {
                                pkgRiskCount++
                            } else {
                                fileRiskCount++
                            }
                        }
                    }

                    // The stored summary has the main version's layout, so its record screen reads
                    // it too.
                    val scanSummary = ItemScanSummary(
                        startTimeMillis,
                        pkgRiskCount,
                        fileRiskCount,
                        threats
                    )
                    val summaryJson = Gson().toJson(scanSummary, type)

                    PrefsHelper.putString(
                        "AntivirusScanSummary",
                        summaryJson,
                        "AntivirusCategory",
                    )

                    // launch returns without waiting, so showCleanDialog is called before
                    // onScanClean has necessarily run.
                    if (threats.size > 0) {
                        BaseFragment.addFragment(this, ScanResultFragment())
                    } else {
                        lifecycleScope.launch(Dispatchers.Main) {
                            onScanClean()
                        }
                        DialogHelper.showMessage(requireActivity(), getString(R.string.antivirus_scan_result_multiple_clean), true, object : ResultCallback() {
                            override fun onResult(vararg data: Any?) { onCleanDialogClosed() }
                        })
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
            fragment.binding.circularProgressBar.run {
                setProgressWithAnimation(0f, 500L)
            }
            fragment.binding.tvStatus.setText(
                R.string.antivirus_scan_main_progress_status_ready
            )
        } catch (_: NullPointerException) {
            // The view is already gone
        }
    }

}
