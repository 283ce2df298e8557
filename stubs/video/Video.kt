// Stand-in for the media player's video renderer and its event dispatcher.
package video

import android.os.Handler

interface VideoSinkListener {
    fun onFirstFrameRendered()

    fun onFrameDropped()
}

/**
 * The handler is never used here; this dispatcher only stores the surface and time on the calling
 * thread, unlike the player's dispatcher, which sends the event to its listener through the
 * handler.
 */
class VideoEventDispatcher(val handler: Handler?) {
    var renderedSurface: Any? = null
    var renderTimeMs = 0L

    fun onRenderedFirstFrame(surface: Any?, renderTimeMs: Long) {
        renderedSurface = surface
        this.renderTimeMs = renderTimeMs
    }
}

class VideoRenderer(val eventDispatcher: VideoEventDispatcher, var outputSurface: Any?) {
    var reportedFirstFrame = false
    var droppedBuffers = 0
    var decoderDroppedBuffers = 0

    fun updateDroppedBufferCounters(dropped: Int, decoderDropped: Int) {
        droppedBuffers += dropped
        decoderDroppedBuffers += decoderDropped
    }
}

class FirstFrameRunnable(
    private val dispatcher: VideoEventDispatcher,
    private val surface: Any?,
    private val renderTimeMs: Long,
    val kind: Int
) : Runnable {
    override fun run() {
        dispatcher.onRenderedFirstFrame(surface, renderTimeMs)
    }
}
