// Stand-in for the Play-services task listeners and completion source.
package tasks

interface SuccessListener {
    fun onSuccess(result: Any?)
}

interface FailureListener {
    fun onFailure(error: Exception)
}

interface CancelListener {
    fun onCanceled()
}

class CompletionSource {
    var result: Any? = null
}
