/*
 * Holds one current value and lets any number of coroutines collect it, each seeing the latest
 * value after changes. Every collector owns a CollectorSlot whose state is swapped through Unsafe:
 * null means free, SLOT_IDLE idle, SLOT_PENDING an unseen change, and a SuspendedWaiter a parked
 * collector. setState stores the value and marks or wakes each slot, while collect loops: it
 * emits, re-arms its slot and suspends. A version that stays odd during a notification pass lets
 * concurrent setState calls hand their work to the caller already notifying.
 */
package unnamed

import kotlin.coroutines.coroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

public class StateValueFlow(initialState: Any?) : ValueFlow, ValueCollector {
    @Volatile private var _state: Any? = initialState
    private var version: Int = 0
    private var slots: Array<CollectorSlot?> = arrayOfNulls(0)
    private var slotIndex: Int = 0
    private var slotCount: Int = 0

    override suspend fun emit(value: Any?) {
        setState(value)
    }

    private fun allocateSlot(): CollectorSlot {
        synchronized(this) {
            var currentSlots = slots
            // The array starts with two entries and doubles when every slot is taken; a third
            // collector, for example, grows it from 2 to 4.
            if (currentSlots.isEmpty()) {
                currentSlots = arrayOfNulls(2)
                slots = currentSlots
            } else if (slotCount >= currentSlots.size) {
                currentSlots = currentSlots.copyOf(currentSlots.size * 2)
                slots = currentSlots
            }
            var index = slotIndex
            var slot: CollectorSlot
            // Searches round robin from slotIndex for a slot whose state is null. slotCount is
            // below the array size here, so the search always finds one.
            do {
                slot = currentSlots[index] ?: CollectorSlot().also { currentSlots[index] = it }
                index++
                if (index >= currentSlots.size) {
                    index = 0
                }
            } while (UnsafeAccess.UNSAFE.getObjectVolatile(slot, CollectorSlot.STATE_OFFSET) != null)
            UnsafeAccess.UNSAFE.putObjectVolatile(slot, CollectorSlot.STATE_OFFSET, CoroutineUtils.SLOT_IDLE)
            slotIndex = index
            slotCount++
            return slot
        }
    }

    fun releaseSlot(slot: CollectorSlot) {
        synchronized(this) {
            slotCount--
            if (slotCount == 0) {
                slotIndex = 0
            }
            // A null state frees the slot for reuse, while the CollectorSlot object stays in the
            // array.
            UnsafeAccess.UNSAFE.putObjectVolatile(slot, CollectorSlot.STATE_OFFSET, null)
        }
    }

    fun readState(): Any? {
        val result = UnsafeAccess.UNSAFE.getObjectVolatile(this, stateOffset)
        return if (result === StateSymbols.NULL_MARKER) null else result
    }

    fun setState(value: Any?) {
        // null is stored as NULL_MARKER; readState and collect turn it back into null.
        val newState = value ?: StateSymbols.NULL_MARKER
        var curVersion: Int
        var curSlots: Array<CollectorSlot?>
        synchronized(this) {
            // A value equal by equals leaves the state as it is and notifies no one.
            if (UnsafeAccess.UNSAFE.getObjectVolatile(this, stateOffset) == newState) {
                return
            }
            UnsafeAccess.UNSAFE.putObjectVolatile(this, stateOffset, newState)
            curVersion = version
            // an odd version means another caller is already notifying the collectors
            if (curVersion and 1 != 0) {
                // Adding 2 keeps the version odd and tells the notifier to loop again. Example:
                // the notifier holds 1 and two concurrent sets raise the version to 5. Its check
                // fails, it rescans with 5, and then it finishes by setting 6.
                version = curVersion + 2
                return
            }
            curVersion++
            version = curVersion
            curSlots = slots
        }

        while (true) {
            for (slot in curSlots) {
                if (slot == null) continue

                updateLoop@ while (true) {
                    val oldState = UnsafeAccess.UNSAFE.getObjectVolatile(slot, CollectorSlot.STATE_OFFSET) ?: break
                    if (oldState === CoroutineUtils.SLOT_PENDING) break

                    // An idle collector is flagged pending so its next getAndSet sees the change
                    // without suspending. Each CAS is retried while the slot is unchanged; if the
                    // slot changed, updateLoop reads it again.
                    if (oldState === CoroutineUtils.SLOT_IDLE) {
                        do {
                            if (UnsafeAccess.UNSAFE.compareAndSwapObject(slot, CollectorSlot.STATE_OFFSET, oldState, CoroutineUtils.SLOT_PENDING)) {
                                break@updateLoop
                            }
                        } while (UnsafeAccess.UNSAFE.getObjectVolatile(slot, CollectorSlot.STATE_OFFSET) === oldState)
                    } else {
                        // A parked waiter is swapped back to idle before it is resumed, so only
                        // one caller can wake it.
                        do {
                            if (UnsafeAccess.UNSAFE.compareAndSwapObject(slot, CollectorSlot.STATE_OFFSET, oldState, CoroutineUtils.SLOT_IDLE)) {
                                val waiter = (oldState as SuspendedWaiter)
                                waiter.resumeWith(Result.success(Unit))
                                break@updateLoop
                            }
                        } while (UnsafeAccess.UNSAFE.getObjectVolatile(slot, CollectorSlot.STATE_OFFSET) === oldState)
                    }
                }
            }

            synchronized(this) {
                // An unchanged version means no setState arrived during the pass, and making it
                // even again ends the notification.
                if (version == curVersion) {
                    version = curVersion + 1
                    return
                }
                curVersion = version
                curSlots = slots
            }
        }
    }

    override suspend fun collect(collector: ValueCollector) {
        // Returns only by throwing, on cancellation or when collector.emit fails, and finally
        // always frees the slot.
        val slot = allocateSlot()
        try {
            val job = coroutineContext[JobKey]
            var oldState: Any? = null
            while (true) {
                val newState = UnsafeAccess.UNSAFE.getObjectVolatile(this, stateOffset)
                if (job != null && !job.isActive) {
                    throw job.getCancellationException()
                }
                val originatedFromEmit = oldState == null || oldState != newState
                if (originatedFromEmit) {
                    collector.emit(if (newState === StateSymbols.NULL_MARKER) null else newState)
                    oldState = newState
                }
                // Swapping in SLOT_IDLE both consumes a pending flag and re-arms the slot. A
                // pending flag means a change arrived during emit, so the loop reads again at
                // once.
                val resultPlugin = UnsafeAccess.getAndSet(slot, CollectorSlot.STATE_OFFSET, CoroutineUtils.SLOT_IDLE)
                if (resultPlugin === CoroutineUtils.SLOT_PENDING) continue
                // wait until setState marks this slot as pending again
                suspendCoroutineUninterceptedOrReturn<Unit> { uCont ->
                    val waiter = SuspendedWaiter(1, ContinuationUtils.intercepted(uCont))
                    waiter.initCancellability()
                    while (true) {
                        // Parks only while the slot is still idle. If setState flagged it pending
                        // meanwhile, the waiter is resumed at once so no change is missed.
                        if (UnsafeAccess.UNSAFE.compareAndSwapObject(slot, CollectorSlot.STATE_OFFSET, CoroutineUtils.SLOT_IDLE, waiter)) {
                            break
                        }
                        if (UnsafeAccess.UNSAFE.getObjectVolatile(slot, CollectorSlot.STATE_OFFSET) !== CoroutineUtils.SLOT_IDLE) {
                            waiter.resumeWith(Result.success(Unit))
                            break
                        }
                    }
                    waiter.getResult()
                }
            }
        } finally {
            releaseSlot(slot)
        }
    }


    private companion object {
        val stateOffset = UnsafeAccess.UNSAFE.objectFieldOffset(StateValueFlow::class.java.getDeclaredField("_state"))
    }
}
