// Stand-in for the media player's NTP client.
package ntp

import android.util.Log

object TimeSync {
    val lock = Any()
    var initialized = false

    fun logError(tag: String, message: String, error: Throwable) {
        Log.e(tag, message, error)
    }
}
