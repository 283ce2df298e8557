// Stand-in for the media player's utility classes.
package util

class MediaItemData

object Preconditions {
    fun checkArgument(expression: Boolean) {
        if (!expression) {
            throw IllegalArgumentException()
        }
    }

    fun <T> checkStateNotNull(value: T?): T = value ?: throw IllegalStateException()
}
