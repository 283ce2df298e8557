// Stand-in for the Play-services task internals.
package playtasks

interface ResultListener {
    fun onResult(result: Any?)
}

interface RemoteInvocation {
    fun accept(client: Any?, source: Any?)
}

class PendingTask {
    var errorCode: Int? = null
}
