// Stand-in for the coroutines library's state flow.
package flow

import flowinternal.FlowSymbols
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

interface DataFlow

class MutableStateHolder(initial: Any?) : DataFlow {
    @Volatile
    @JvmField
    var state: Any? = initial ?: FlowSymbols.NULL

    /**
     * Compares by identity and doesn't map null, unlike the library's equals-based compareAndSet.
     */
    fun compareAndSet(expect: Any?, update: Any?): Boolean = stateUpdater.compareAndSet(this, expect, update)

    companion object {
        @Suppress("UNCHECKED_CAST")
        val stateUpdater = AtomicReferenceFieldUpdater.newUpdater(
            MutableStateHolder::class.java, Any::class.java as Class<Any?>, "state"
        )
    }
}
