/*
 * Robolectric tests for Holder's media roles. Kind 11 is a cue resolver that keeps TimedCues
 * ordered by start time, reports whether added cues show at the current time, and answers which
 * cues show at a time and where the next or previous change lies. Other Holders wrap a
 * single-event cue list, a DASH time-offset callback, a load callback and a video renderer. A
 * static row count is tested as well. Times are in microseconds.
 */
package app.browser

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import collect.FrozenListBuilder
import dash.DashMediaSource
import dash.TimeOffsetCallback
import exoloader.Loadable
import loader.LoadDecisions
import loader.LoadTask
import ntp.TimeSync
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import text.TimedCues
import video.VideoEventDispatcher
import video.VideoRenderer
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class MediaJobsTest {
    /**
     * Marks a start or end that isn't given. An open end runs until a later cue's start, as the
     * tests below show.
     */
    private val unset = -9223372036854775807L

    /**
     * Builds a TimedCues holding the one text for the given span.
     */
    private fun timed(startTimeUs: Long, endTimeUs: Long, text: String): TimedCues {
        val builder = FrozenListBuilder(1)
        builder.add(text)
        return TimedCues(builder.build(), startTimeUs, endTimeUs)
    }

    /**
     * Adds each cue at current time 0 and ignores the returned flags.
     */
    private fun resolver(vararg cues: TimedCues): Holder {
        val resolver = Holder(11)
        cues.forEach { resolver.addCues(it, 0) }
        return resolver
    }

    @Test
    fun resolvesCuesOverTime() {
        val resolver = Holder(11)
        // addCues tells whether the new cues show at currentTimeUs: a (0 to 5000) covers 1000,
        // while b starts at 10000 and doesn't.
        assertTrue(resolver.addCues(timed(0, 5_000, "a"), 1_000))
        assertFalse(resolver.addCues(timed(10_000, unset, "b"), 1_000))

        assertEquals(listOf("a"), resolver.getCuesAtTime(1_000))
        // 7000 falls in the gap between a's end at 5000 and b's start, so the list is empty.
        assertEquals(emptyList<Any?>(), resolver.getCuesAtTime(7_000))
        assertEquals(listOf("b"), resolver.getCuesAtTime(20_000))
        // Dropping cues before 10000 removes a, so 4000, which gave "a" before, is now empty.
        resolver.discardCuesBefore(10_000)
        assertEquals(listOf("b"), resolver.getCuesAtTime(10_000))
        assertEquals(emptyList<Any?>(), resolver.getCuesAtTime(4_000))
        resolver.clear()
        // With no cues left there is no next change, signalled by Long.MIN_VALUE.
        assertEquals(Long.MIN_VALUE, resolver.getNextChangeTime(0))
    }

    @Test
    fun addCuesKeepsStartOrderAndTellsWhatIsShown() {
        val resolver = Holder(11)
        // late (10 to 20) isn't showing at 100, so the result is false.
        assertFalse(resolver.addCues(timed(10, 20, "late"), 100))
        resolver.addCues(timed(0, 5, "early"), 100)
        resolver.addCues(timed(10, 15, "second"), 100)
        // target is the ordered backing list: early (start 0) goes first, and second, which shares
        // start 10 with late, goes after it, so equal starts keep insertion order.
        assertEquals(listOf("early", "late", "second"), (resolver.target as List<*>).map { (it as TimedCues).cues[0] })

        val shown = Holder(11)
        // x starts at 5 with no end, so it shows at 6. y starts at 0, but its open end is cut off
        // by x's start at 5, so it is hidden at 6.
        assertTrue(shown.addCues(timed(5, unset, "x"), 6))
        assertFalse(shown.addCues(timed(0, unset, "y"), 6))
        // A cue with an unset start is rejected.
        assertThrows(IllegalArgumentException::class.java) { shown.addCues(timed(unset, 0, "z"), 6) }
    }

    @Test
    fun changeTimesFollowStartsAndEnds() {
        val bounded = resolver(timed(1_000, 5_000, "a"), timed(10_000, 20_000, "b"))
        // The previous change is the latest start or end at or before the time: 500 → unset, 3000
        // → 1000, 7000 → 5000, 10000 → 10000 itself, 15000 → 10000, 25000 → 20000.
        assertEquals(listOf(unset, 1_000L, 5_000L, 10_000L, 10_000L, 20_000L),
            listOf(500L, 3_000L, 7_000L, 10_000L, 15_000L, 25_000L).map { bounded.getPreviousChangeTime(it) })
        // The next change is the following start or end, or Long.MIN_VALUE past the last: 500 →
        // 1000, 3000 → 5000, 7000 → 10000, 15000 → 20000, 25000 → none.
        assertEquals(listOf(1_000L, 5_000L, 10_000L, 20_000L, Long.MIN_VALUE),
            listOf(500L, 3_000L, 7_000L, 15_000L, 25_000L).map { bounded.getNextChangeTime(it) })

        // With open ends only the starts are boundaries, so 3000 lies between 1000 and 10000, and
        // past 10000 nothing follows.
        val unbounded = resolver(timed(1_000, unset, "a"), timed(10_000, unset, "b"))
        assertEquals(1_000L, unbounded.getPreviousChangeTime(3_000))
        assertEquals(10_000L, unbounded.getNextChangeTime(3_000))
        assertEquals(10_000L, unbounded.getPreviousChangeTime(25_000))
        assertEquals(Long.MIN_VALUE, unbounded.getNextChangeTime(25_000))
    }

    @Test
    fun singleEventSubtitleAnswersItsCues() {
        val cues = listOf(timed(0, unset, "a"))
        // As a subtitle, the holder has one event at time 0 whose cues apply at any later time; no
        // event follows 0, so the next index is −1.
        val subtitle = Holder(0, cues)

        assertEquals(1, subtitle.getEventCount())
        assertEquals(0L, subtitle.getEventTime(0))
        assertEquals(-1, subtitle.getNextEventIndex(0))
        assertSame(cues, subtitle.getCues(5))
    }

    @Test
    fun timeSyncResolvesOrRefreshesTheManifest() {
        val resolved = TimeOffsetCallback(DashMediaSource())
        // TimeSync.initialized is global, so each case sets it first. When it is true, a completed
        // load resolves the callback without a manifest refresh.
        TimeSync.initialized = true
        Holder(0, resolved).onLoadCompleted(object : Loadable {}, 0, 0)
        assertTrue(resolved.resolved)
        assertFalse(resolved.source.refreshRequested)

        val unsynced = TimeOffsetCallback(DashMediaSource())
        TimeSync.initialized = false
        // When it is false, completion asks for a stale-manifest refresh instead of resolving.
        Holder(0, unsynced).onLoadCompleted(object : Loadable {}, 0, 0)
        assertFalse(unsynced.resolved)
        assertTrue(unsynced.source.refreshRequested)

        val failed = TimeOffsetCallback(DashMediaSource())
        // A failed load isn't retried and requests a refresh; two entries are logged under the
        // DashMediaSource tag by this point.
        assertSame(LoadDecisions.DONT_RETRY, Holder(0, failed).onLoadError(object : Loadable {}, IOException(), 1))
        assertTrue(failed.source.refreshRequested)
        assertEquals(2, ShadowLog.getLogsForTag("DashMediaSource").size)

        // Kind 3 with a null target still answers DONT_RETRY.
        assertSame(LoadDecisions.DONT_RETRY, Holder(3, null).onLoadError(object : Loadable {}, IOException(), 1))
    }

    @Test
    fun mediaLoadFailureIsNotRetried() {
        val callback = Holder(0, null)
        // A failed media load answers DONT_RETRY.
        assertSame(LoadDecisions.DONT_RETRY, callback.onLoadFailed(object : LoadTask {}, 0, 0, IOException(), 1))
    }

    @Test
    fun videoSinkReportsFirstFrameAndDroppedFrames() {
        val dispatcher = VideoEventDispatcher(Handler(Looper.getMainLooper()))
        val surface = Any()
        val renderer = VideoRenderer(dispatcher, surface)
        val sink = Holder(0, renderer)

        sink.onFirstFrameRendered()
        // The dispatcher posts to the main looper, which must be idled before the surface and time
        // are visible.
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(surface, dispatcher.renderedSurface)
        // Robolectric's clock doesn't advance on its own, so elapsedRealtime matches the value
        // recorded by the callback.
        assertEquals(SystemClock.elapsedRealtime(), dispatcher.renderTimeMs)
        assertTrue(renderer.reportedFirstFrame)
        sink.onFrameDropped()
        // A dropped frame counts in decoderDroppedBuffers, not droppedBuffers.
        assertEquals(listOf(0, 1), listOf(renderer.droppedBuffers, renderer.decoderDroppedBuffers))
        // A renderer without a surface makes the first-frame report throw IllegalStateException.
        assertThrows(IllegalStateException::class.java) { Holder(0, VideoRenderer(dispatcher, null)).onFirstFrameRendered() }
    }

    @Test
    fun countWrapsCountsFullRows() {
        // Five items in rows of two give two full rows; the partial third row isn't counted.
        assertEquals(2, Holder.countWraps(5, 2))
    }
}
