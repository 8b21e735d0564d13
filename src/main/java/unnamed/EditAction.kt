/*
 * Wraps a flow collector and forwards each emitted value to the wrapped delegate after one of two
 * conversions, chosen by which constructor built the instance. Kind 0 reads a string from a
 * preference transaction and sends it on as a Request2. Kind 1 unwraps a read result: it forwards
 * the value of a Success and rethrows the stored exception of a Failure or Closed.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector

class EditAction : FlowCollector<Any?> {
    @JvmField
    val kind: Int

    @JvmField
    val delegate: FlowCollector<Any?>

    /**
     * The config argument is not stored; passing it only selects kind 0.
     */
    constructor(delegate: FlowCollector<Any?>, config: ConfigHolder) {
        this.kind = 0
        this.delegate = delegate
    }

    constructor(delegate: FlowCollector<Any?>) {
        this.kind = 1
        this.delegate = delegate
    }

    // Kind 0 maps the stored preferences to a request; any other kind unwraps the store state.
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                val action = value as Transaction
                // A missing key gives null, and Request2 receives that null unchanged.
                val s1 = action.get(PreferenceKeys.requestKey) as String?
                val s2 = Request2(s1)
                delegate.emit(s2)
            }

            else -> {
                val result = value as ReadResult<*>
                when (result) {
                    is Failure -> {
                        throw result.exception
                    }

                    is Closed -> {
                        throw result.exception
                    }

                    is Success -> {
                        val config = result.value
                        delegate.emit(config)
                    }

                    is Unknown -> {
                        // Unknown carries no value to forward, so reaching it ends in
                        // Assertions.fail instead of an emit.
                        Assertions.fail("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
                    }
                }
            }
        }
    }
}
