/*
 * Runs a scan as a resumable suspend lambda over AntivirusScanner. It clears scanner.results, runs
 * the quick phase and the cloud phase as requested, appends each phase's results, sorts them and
 * passes them with callback to the scanner's reporter. label 1, 2 and 3 mark resumption after the
 * quick scan, the cloud scan and reporting. scanType is the callback given to both phases.
 */
package unnamed

import android.content.Context
import java.util.Collections
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

public class ScanResultsCollector(
    val scanner: AntivirusScanner,
    val quickScan: Boolean,
    val appContext: Context,
    val scanType: ScanCallback,
    val includeCloud: Boolean,
    val callback: ScanCallback,
    completion: Continuation<Any?>?
) : ContinuationBase(2, completion), SuspendFunction2 {
    var label: Int = 0
    var results: ArrayList<Any?>? = null

    override fun create(value: Any?, completion: Continuation<Any?>?): Continuation<Any?> {
        return ScanResultsCollector(scanner, quickScan, appContext, scanType, includeCloud, callback, completion)
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(p1, p2 as Continuation<Any?>?) as ScanResultsCollector).invokeSuspend(Unit)
    }

    override fun invokeSuspend(result: Any?): Any? {
        // Results accumulate in the scanner's own list, read again on every resume, so partial
        // results stay on the scanner between phases.
        val results = scanner.results as ArrayList<Any?>
        val suspended = COROUTINE_SUSPENDED
        var result = result
        val scanType = scanType
        val appContext = appContext

        when (label) {
            0 -> {
                ResultChecks.throwOnFailure(result)
                if (!scanner.isReady()) {
                    return Unit
                }
                scanner.isScanning = false
                scanner.scanCompleted = false
                results.clear()
                if (quickScan && !scanner.isScanning) {
                    this.results = results
                    label = 1
                    result = scanner.runQuickScan(appContext, scanType, this)
                    if (result === suspended) return suspended
                    results.addAll(result as Collection<*>)

                }
            }
            1 -> {
                ResultChecks.throwOnFailure(result)
                // After the quick scan resumes, its results are added and control falls through to
                // the cloud phase.
                results.addAll(result as Collection<*>)
            }
            2 -> {
                ResultChecks.throwOnFailure(result)
                results.addAll(result as Collection<*>)
            }
            3 -> {
                ResultChecks.throwOnFailure(result)
                return Unit
            }
            else -> {
                Preconditions.fail("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }

        // the cloud phase has already run when resuming with label 2
        if (label != 2 && includeCloud && !scanner.isScanning) {
            // The list is kept in the field while the cloud scan is suspended.
            this.results = results
            label = 2
            result = scanner.runCloudScan(appContext, scanType, this)
            if (result === suspended) return suspended
            results.addAll(result as Collection<*>)

        }

        if (results.size > 1) {
            // Elements must be mutually Comparable or the sort throws ClassCastException; zero or
            // one result is left unsorted.
            Collections.sort(results as MutableList<Comparable<Any?>>)
        }

        scanner.scanCompleted = true
        // If isScanning has become true by now, the results are not reported, though scanCompleted
        // is still set.
        if (!scanner.isScanning) {
            val reporter = scanner.reporter as ScanReporter
            this.results = null
            label = 3
            val unit = reporter.report(results, callback, this)
            if (unit === suspended) return suspended
        }
        return Unit
    }

}
