/*
 * Returns input only when sourceItems is empty. Otherwise the first item ends the call: a non-null
 * item calls Checks.unreachable and returns null, and a null item throws.
 */
package unnamed

import java.util.ArrayList

class ListIterationCoroutine(
    val sourceItems: List<*>,
    val targetItems: ArrayList<Any>
) {

    suspend fun run(input: Any?): Any? {
        for (item in sourceItems) {
            if (item != null) {
                Checks.unreachable()
                return null
            }
            // The check on a null item goes through a null reference
            throw NullPointerException()
        }
        return input
    }
}
