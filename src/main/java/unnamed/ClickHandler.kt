/*
 * What ScanMainFragment does on a tap, and the fragment's own steps that AntivirusScanCoroutine
 * calls: the scan area starts a manual scan, the summary area opens the result list of the last
 * scan and the settings button opens ScanScheduleFragment.
 */
package unnamed

import android.view.View
import android.view.WindowManager
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.ralsavo.sd3prj.antivirus.free.R
import com.ralsavo.sd3prj.security.device.DeviceUtils
import com.ralsavo.sd3prj.security.device.PrefsHelper
import com.ralsavo.sd3prj.security.item.ItemScanSummary
import kotlinx.coroutines.launch

class ClickHandler(private val view: View, private val fragment: ScanMainFragment) {

    fun invoke() {
        when (view.id) {
            R.id.cl_scan -> fragment.startScan()
            R.id.cl_summary -> BaseFragment.addFragment(fragment, ScanResultFragment())
            R.id.b_settings -> BaseFragment.addFragment(fragment, ScanScheduleFragment())
        }
    }
}

fun ScanMainFragment.startScan() {
    lifecycleScope.launch { AntivirusScanCoroutine(this@startScan).run() }
}

fun ScanMainFragment.updateScanProgress(percent: Int) {
    val binding = binding ?: return
    binding.circularProgressBar.indeterminateMode = false
    binding.circularProgressBar.progress = percent.toFloat()
    binding.tvStatus.text = getString(R.string.antivirus_scan_main_progress_status_ongoing) + "$percent%"
}

/** Called on the scan's thread when the scan ends. */
fun ScanMainFragment.onScanStopped() {
    activity?.runOnUiThread { activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) }
}

fun ScanMainFragment.onScanClean() {
    showScanSummary(this)
}

fun ScanMainFragment.onCleanDialogClosed() {
    val binding = binding ?: return
    binding.circularProgressBar.progress = 0f
    binding.tvStatus.setText(R.string.antivirus_scan_main_progress_status_ready)
}

/** The last scan's time and counts (-1: that area was not scanned) in the summary area. */
fun showScanSummary(fragment: ScanMainFragment) {
    val binding = fragment.binding ?: return
    val json = PrefsHelper.getString("AntivirusScanSummary", null, "AntivirusCategory") ?: return
    val summary = Gson().fromJson<ItemScanSummary>(json, fragment.type)
    binding.tvLastScanValue.text = DeviceUtils.formatTimestamp(summary.scanTime)
    binding.tvMalwareSystemValue.text = if (summary.systemCount < 0) fragment.getString(R.string.not_set) else summary.systemCount.toString()
    binding.tvMalwareStorageValue.text = if (summary.storageCount < 0) fragment.getString(R.string.not_set) else summary.storageCount.toString()
}
