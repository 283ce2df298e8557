// Stand-in for the media player's timed cue list.
package text

import collect.FrozenList

class TimedCues(val cues: FrozenList, val startTimeUs: Long, val endTimeUs: Long)
