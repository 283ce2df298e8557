// Stand-in for the continuation type that the Kotlin compiler passes to suspend calls.
package coroutines

typealias Resumption = kotlin.coroutines.Continuation<Any?>
