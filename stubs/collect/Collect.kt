// Stand-in for the immutable collections library that the media player uses.
package collect

abstract class FrozenList : AbstractList<Any?>() {
    val length: Int
        get() = size
}

class ArrayFrozenList(private val elements: Array<Any?>) : FrozenList() {
    override val size: Int
        get() = elements.size

    override fun get(index: Int): Any? = elements[index]

    companion object {
        val EMPTY = ArrayFrozenList(arrayOf())
    }
}

interface CollectionBuilder {
    fun add(value: Any?)
}

class FrozenListBuilder(initialCapacity: Int) : CollectionBuilder {
    private val items = ArrayList<Any?>(initialCapacity)

    /**
     * Null is stored here, whereas the library's immutable lists reject null elements.
     */
    override fun add(value: Any?) {
        items.add(value)
    }

    fun build(): FrozenList = ArrayFrozenList(items.toTypedArray())
}

class CompactMap private constructor() {
    internal val contents = LinkedHashMap<Any?, Any?>()

    val size: Int
        get() = contents.size

    val entries: EntrySet
        get() = EntrySet(this)

    fun get(key: Any?): Any? = contents[key]

    fun put(key: Any?, value: Any?) {
        contents[key] = value
    }

    companion object {
        fun create() = CompactMap()
    }
}

class EntrySet(val map: CompactMap) : AbstractSet<Map.Entry<Any?, Any?>>() {
    override val size: Int
        get() = map.size

    override fun iterator(): Iterator<Map.Entry<Any?, Any?>> = map.contents.entries.iterator()
}

open class ListMultimap(val map: Map<Any?, Any?>, val size: Int)

class EmptyListMultimap private constructor() : ListMultimap(emptyMap(), 0) {
    companion object {
        val INSTANCE = EmptyListMultimap()
    }
}

object Checks {
    fun getLast(list: List<*>): Any? = list.last()

    fun checkEntryNotNull(key: Any?, value: Any?) {
        if (key == null) {
            throw NullPointerException("null key in entry: null=$value")
        }
        if (value == null) {
            throw NullPointerException("null value in entry: $key=null")
        }
    }

    fun checkNonnegative(value: Int, name: String) {
        if (value < 0) {
            throw IllegalArgumentException("$name cannot be negative but was: $value")
        }
    }
}
