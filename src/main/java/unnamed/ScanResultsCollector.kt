/*
 * Runs a scan as a resumable continuation over AntivirusScanner. It clears scanner.results, runs
 * the quick phase and the cloud phase as requested, appends each phase's results, sorts them and
 * calls callback. label 1 and 2 mark resumption after the quick scan and the cloud scan. onProgress
 * is the progress callback given to both phases.
 */
package unnamed

import android.content.Context
import com.ralsavo.sd3prj.security.item.ItemScanResult
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

public class ScanResultsCollector(
    val scanner: AntivirusScanner,
    val quickScan: Boolean,
    val appContext: Context,
    val onProgress: (Int) -> Unit,
    val includeCloud: Boolean,
    val callback: () -> Unit,
    val completion: Continuation<Any?>?
) : Continuation<Any?> {
    var label: Int = 0
    var results: ArrayList<Any?>? = null

    override val context: CoroutineContext
        get() = completion!!.context

    /**
     * A phase that suspended resumes here: the state machine goes on from label, and its end
     * resumes the caller.
     */
    override fun resumeWith(result: Result<Any?>) {
        val outcome = runCatching { invokeSuspend(result.getOrThrow()) }
        if (outcome.getOrNull() !== COROUTINE_SUSPENDED) completion!!.resumeWith(outcome)
    }

    fun create(value: Any?, completion: Continuation<Any?>?): Continuation<Any?> {
        return ScanResultsCollector(scanner, quickScan, appContext, onProgress, includeCloud, callback, completion)
    }

    fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(p1, p2 as Continuation<Any?>?) as ScanResultsCollector).invokeSuspend(Unit)
    }

    fun invokeSuspend(result: Any?): Any? {
        // Results accumulate in the scanner's own list, read again on every resume, so partial
        // results stay on the scanner between phases.
        val results = scanner.results as ArrayList<Any?>
        val suspended = COROUTINE_SUSPENDED
        var result = result

        when (label) {
            0 -> {
                if (!scanner.isReady()) {
                    return Unit
                }
                scanner.isCancelled = false
                scanner.scanCompleted = false
                results.clear()
                if (quickScan && !scanner.isCancelled) {
                    this.results = results
                    label = 1
                    result = scanner.runQuickScan(appContext, onProgress, this)
                    if (result === suspended) return suspended
                    results.addAll(result as Collection<*>)

                }
            }
            1 -> {
                // After the quick scan resumes, its results are added and control falls through to
                // the cloud phase.
                results.addAll(result as Collection<*>)
            }
            2 -> {
                results.addAll(result as Collection<*>)
            }
            3 -> {
                return Unit
            }
            else -> {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
        }

        // the cloud phase has already run when resuming with label 2
        if (label != 2 && includeCloud && !scanner.isCancelled) {
            // The list is kept in the field while the cloud scan is suspended.
            this.results = results
            label = 2
            result = scanner.runCloudScan(appContext, onProgress, this)
            if (result === suspended) return suspended
            results.addAll(result as Collection<*>)

        }

        if (results.size > 1) {
            // Malicious results first; zero or one result is left unsorted.
            (results as MutableList<ItemScanResult>).sortBy { !it.isVirus }
        }

        scanner.scanCompleted = true
        // If the scan was cancelled by now, the results are not reported, though scanCompleted
        // is still set.
        if (!scanner.isCancelled) {
            this.results = null
            label = 3
            callback()
        }
        return Unit
    }

}
