/*
 * Exposes a suspend entry point that always throws NullPointerException when called.
 */
package unnamed

class SuspendStubLambda {
    suspend fun invokeSuspend() {
        // The suspending call here goes through a null reference
        throw NullPointerException()
    }
}
