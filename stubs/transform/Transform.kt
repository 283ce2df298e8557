// Stand-in for the data-store library's wrapper of an update transform.
package transform

import functions.TransformFunction
import kotlin.coroutines.Continuation

class TransformWrapper(private val transform: TransformFunction, completion: Continuation<Any?>?) : TransformFunction {
    override suspend fun invoke(value: Any?): Any? = transform(value)
}
