// Stand-in for the media player's DASH source and its time-offset callback.
package dash

class DashMediaSource {
    var refreshRequested = false

    fun refreshManifest(isManifestStale: Boolean) {
        refreshRequested = isManifestStale
    }
}

class TimeOffsetCallback(val source: DashMediaSource) {
    var resolved = false

    fun onResolved() {
        resolved = true
    }
}
