// Stand-in for the media player's subtitle interface.
package subtitle

interface TimedCueSource {
    fun getNextEventIndex(timeUs: Long): Int

    fun getEventCount(): Int

    fun getEventTime(index: Int): Long

    fun getCues(timeUs: Long): List<*>
}
