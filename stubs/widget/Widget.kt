// Stand-in for the list widget library's layout classes.
package widget

import android.graphics.Rect
import android.view.ContentInfo
import android.view.View
import android.view.ViewGroup

interface ChildBoundsCallback {
    fun getChildAt(index: Int): View?

    fun getParentStart(): Int

    fun getParentEnd(): Int

    fun getChildStart(view: View): Int

    fun getChildEnd(view: View): Int
}

class ChildLayoutParams(width: Int, height: Int) : ViewGroup.MarginLayoutParams(width, height) {
    val decorInsets = Rect()
}

class ListLayoutManager(private val parent: ViewGroup) {
    val height: Int
        get() = parent.height

    fun getPaddingTop() = parent.paddingTop

    fun getPaddingBottom() = parent.paddingBottom

    /**
     * This reads the parent's children directly, so hidden children are counted, unlike the list
     * widget's layout manager, which skips views it has hidden.
     */
    fun getChildAt(index: Int): View? = parent.getChildAt(index)
}

class ContentInfoWrapper(val info: ContentInfo)
