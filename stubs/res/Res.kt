// Stand-in for the resource helpers of the Custom Tabs plug-in's host.
package res

import android.content.Context
import android.graphics.drawable.Drawable

object DrawableLoader {
    fun load(context: Context, id: Int): Drawable? = context.getDrawable(id)
}
