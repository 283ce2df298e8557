// Stand-in for the media player's cue resolver interface.
package cues

import collect.FrozenList
import text.TimedCues

interface CueResolver {
    fun addCues(cues: TimedCues, currentTimeUs: Long): Boolean

    fun getCuesAtTime(timeUs: Long): FrozenList

    fun discardCuesBefore(timeUs: Long)

    fun getPreviousChangeTime(timeUs: Long): Long

    fun getNextChangeTime(timeUs: Long): Long

    fun clear()
}
