// Stand-in for the media player's support classes: a host loadable, its host and a map builder.
package support

import exoloader.Loadable

class HostLoadable : Loadable

class LoadHost(var released: Boolean, val owner: Any?)

class MapBuilder(expectedSize: Int) {
    private val map = LinkedHashMap<Any?, Any?>(expectedSize)

    fun put(key: Any?, value: Any?) {
        map[key] = value
    }

    fun build(): Map<Any?, Any?> = LinkedHashMap(map)
}
