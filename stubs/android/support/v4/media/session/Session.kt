// Stand-in for the Custom Tabs launcher's package chooser.
package android.support.v4.media.session

import android.content.Context
import android.content.Intent
import android.net.Uri
import customtabs.TabIntent
import fallback.FallbackPackages
import lambdas.TaggedFunction

object f_2 {
    @JvmStatic
    fun E(tabIntent: TabIntent, context: Context, preferred: List<String>, ignoreDefault: Boolean, fallback: FallbackPackages) {
        val packageManager = context.packageManager
        val candidates = ArrayList<Any?>()
        if (!ignoreDefault) {
            val browse = Intent(Intent.ACTION_VIEW, Uri.parse("http://")).addCategory(Intent.CATEGORY_BROWSABLE)
            candidates.add(packageManager.resolveActivity(browse, 0)?.activityInfo?.packageName)
        }
        candidates.addAll(preferred)
        candidates.addAll(fallback.packages)
        val providesTabs = TaggedFunction(7, packageManager)
        candidates.firstOrNull { it != null && providesTabs(it) == true }?.let { tabIntent.intent.setPackage(it as String) }
    }
}
