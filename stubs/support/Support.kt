// Stand-in for the media player's map builder.
package support

class MapBuilder(expectedSize: Int) {
    private val map = LinkedHashMap<Any?, Any?>(expectedSize)

    fun put(key: Any?, value: Any?) {
        map[key] = value
    }

    fun build(): Map<Any?, Any?> = LinkedHashMap(map)
}
