// Stand-in for the media player's loader interfaces.
package exoloader

import loader.ErrorAction
import loader.LoadDecisions
import java.io.IOException

interface Loadable

interface LoaderCallback {
    fun onLoadCompleted(loadable: Loadable, elapsedRealtimeMs: Long, loadDurationMs: Long)

    fun onLoadCanceled(loadable: Loadable, elapsedRealtimeMs: Long, loadDurationMs: Long, released: Boolean)

    /**
     * The library's onLoadError also takes elapsedRealtimeMs and loadDurationMs.
     */
    fun onLoadError(loadable: Loadable, error: IOException, errorCount: Int): ErrorAction
}

object LoaderDecisions {
    val DONT_RETRY = LoadDecisions.DONT_RETRY
}
