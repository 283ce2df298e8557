// Stand-in for the data-store library's wrapper of an update transform.
package transform

import coroutines.Resumption
import functions.TransformFunction

class TransformWrapper(private val transform: TransformFunction, completion: Resumption?) : TransformFunction {
    override suspend fun invoke(value: Any?): Any? = transform(value)
}
