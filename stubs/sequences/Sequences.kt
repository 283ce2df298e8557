// Stand-in for the Kotlin standard library's internal sequence classes.
package sequences

class IterableSequence(val kind: Int, private val source: Iterable<*>) : Sequence<Any?> {
    override fun iterator(): Iterator<Any?> = source.iterator()
}

class SequenceStage(private val source: Sequence<Any?>, private val step: (Any?) -> Any?, private val mode: Int) :
    Sequence<Any?> {
    override fun iterator(): Iterator<Any?> {
        return if (mode == 1) source.map(step).iterator() else source.filter { step(it) == true }.iterator()
    }
}

object SequenceOps {
    fun toList(sequence: Sequence<Any?>): List<Any?> = sequence.toList()
}
