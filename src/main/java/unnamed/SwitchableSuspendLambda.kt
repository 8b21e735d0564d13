/*
 * Runs a suspend block in one of three modes chosen by caseIndex. In mode 0 it sets frozen on the
 * Transaction the block returns. In mode 1 it hands the block an unfrozen copy of payload and
 * returns that copy. In any other mode it passes payload unchanged.
 */
package unnamed

import java.util.Collections
import java.util.LinkedHashMap

class SwitchableSuspendLambda(
    private val caseIndex: Int,
    private val block: suspend (Any?) -> Any?,
    private var payload: Any?
) {
    suspend fun invokeSuspend(): Any? {
        return when (caseIndex) {
            0 -> {
                val result = block.invoke(payload as Transaction) as Transaction
                result.frozen.set(true)
                return result
            }
            1 -> {
                // The new LinkedHashMap copies the entries, so the block can change the copy's
                // values without touching the original map.
                val copy = Transaction(
                    LinkedHashMap(Collections.unmodifiableMap((payload as Transaction).values)),
                    false
                )

                // Storing the copy means a later mode-1 call copies from this copy, not from the
                // original Transaction.
                payload = copy
                block.invoke(copy)
                return copy

            }
            else -> block.invoke(payload)
        }
    }
}
