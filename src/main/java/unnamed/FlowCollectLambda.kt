/*
 * Acts as a two-argument suspend lambda for a PersistentStore, and mode picks its job. In mode 0
 * it handles one StoreMessage. A ReadMessage triggers owner.loadData when the store is
 * uninitialized or still in the error state the message recorded. An UpdateMessage goes to
 * owner.handleUpdate. In any other mode it collects the store state into a ValueCollector, first
 * posting a ReadMessage when no data is loaded. label records where a suspended call resumes, and
 * value holds the argument.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

public class FlowCollectLambda(
    private val owner: PersistentStore,
    completion: Continuation<Any?>?,
    private val mode: Int
) : ContinuationBase(2, completion), SuspendFunction2 {
    private var label: Int = 0
    private var value: Any? = null

    override fun create(value: Any?, completion: Continuation<Any?>?): Continuation<Any?> {
        // Each call gets a fresh instance with its own label and the same owner and mode.
        return FlowCollectLambda(owner, completion, mode).also { it.value = value }
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(p1, p2 as Continuation<Any?>?) as FlowCollectLambda).invokeSuspend(Unit)
    }

    override fun invokeSuspend(result: Any?): Any? {
        return when (mode) {
            0 -> {
                val suspended = COROUTINE_SUSPENDED
                when (label) {
                    0 -> {
                        ResultChecks.throwOnFailure(result)
                        val message = value as StoreMessage
                        if (message is ReadMessage) {
                            // label is set before the load so that, after a suspension, resuming
                            // lands in case 1, which only rethrows a failure.
                            label = 1
                            var returnValue: Any? = Unit
                            val storeState = owner.state.readState() as StoreState
                            when {
                                storeState is DataState -> {}
                                storeState is ReadErrorState -> {
                                    // The load runs only if the error state is the same instance
                                    // captured in the message. If the state has been replaced
                                    // since, the message is stale and nothing happens.
                                    if (storeState === message.lastState) {
                                        returnValue = owner.loadData(this)
                                    }
                                }

                                storeState == UninitializedState -> {
                                    returnValue = owner.loadData(this)
                                }

                                storeState is FinalState -> {
                                    Preconditions.fail("Can't read in final state.")
                                    return null
                                }
                                else -> {}
                            }
                            // COROUTINE_SUSPENDED means the call will resume this continuation
                            // later, so suspended is returned; any other value means the work
                            // finished at once.
                            if (returnValue !== suspended) {
                                return Unit
                            }
                        } else if (message is UpdateMessage) {
                            label = 2
                            if (owner.handleUpdate(message, this) !== suspended) {
                                return Unit
                            }
                        } else {
                            // Messages of other types are ignored.
                            return Unit
                        }
                        suspended
                    }

                    1, 2 -> {
                        ResultChecks.throwOnFailure(result)
                        Unit
                    }

                    else -> {
                        Preconditions.fail("call to 'resume' before 'invoke' with coroutine")
                        null
                    }
                }
            }
            else -> {
                val state = owner.state
                val suspended = COROUTINE_SUSPENDED
                when (label) {
                    0 -> {
                        ResultChecks.throwOnFailure(result)
                        val collector = value as ValueCollector
                        val storeState = state.readState() as StoreState
                        // Posting the read before collecting means a collector that arrives while
                        // the store is empty or failed still asks for a load.
                        if (storeState !is DataState) {
                            owner.messages.offer(ReadMessage(storeState))
                        }
                        val emitter = InitialStateEmitter(storeState, null, 2)
                        label = 1
                        val adapter = CollectorAdapter(collector)
                        val flag = MutableFlag()
                        // The collection starts directly on this continuation, so its suspension
                        // or completion becomes this lambda's result.
                        val collected = (suspend { state.collect(ForwardingCollector(flag, adapter, emitter)) })
                            .startCoroutineUninterceptedOrReturn(this)
                        if (collected === suspended) suspended else Unit
                    }

                    1 -> {
                        ResultChecks.throwOnFailure(result)
                        Unit
                    }

                    else -> {
                        Preconditions.fail("call to 'resume' before 'invoke' with coroutine")
                        null
                    }
                }
            }
        }
    }
}
