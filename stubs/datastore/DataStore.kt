// Stand-in for the data-store library: its cache states, its store interface and an in-memory store.
package datastore

import app.browser.Holder
import flow.DataFlow
import flow.MutableStateHolder
import functions.TransformFunction
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

abstract class CacheState(val version: Int)

class UninitializedState private constructor() : CacheState(0) {
    companion object {
        val INSTANCE = UninitializedState()
    }
}

class DataState(val value: Any?, version: Int) : CacheState(version)

class FailedReadState(val error: Throwable, version: Int) : CacheState(version)

class FinalState(val error: Throwable, version: Int) : CacheState(version)

interface Store {
    fun getData(): DataFlow

    fun updateData(transform: TransformFunction, continuation: Continuation<Any?>): Any?
}

class MemoryStore : Store {
    val cache = Holder(19)

    override fun getData(): DataFlow = cache.target as MutableStateHolder

    override fun updateData(transform: TransformFunction, continuation: Continuation<Any?>): Any? {
        val current = cache.getState()
        val result = transform.startCoroutineUninterceptedOrReturn((current as? DataState)?.value, continuation)
        // If the transform suspends, nothing is stored, unlike the library, whose updateData
        // writes after resuming.
        if (result !== COROUTINE_SUSPENDED) {
            cache.updateState(DataState(result, (current?.version ?: 0) + 1))
        }
        return result
    }
}
