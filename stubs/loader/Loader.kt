// Stand-in for the media player's load-task interfaces and retry decisions.
package loader

import java.io.IOException

class ErrorAction

interface LoadTask

interface LoadCallback {
    fun onLoadFinished(task: LoadTask, elapsedRealtimeMs: Long, loadDurationMs: Long)

    fun onLoadAborted(task: LoadTask, elapsedRealtimeMs: Long, loadDurationMs: Long, released: Boolean)

    fun onLoadFailed(task: LoadTask, elapsedRealtimeMs: Long, loadDurationMs: Long, error: IOException, errorCount: Int): ErrorAction
}

/**
 * The action here is an empty object with no fields, unlike the player's action, which also holds
 * a retry type and delay.
 */
object LoadDecisions {
    val DONT_RETRY = ErrorAction()
}
