// Stand-in for the Custom Tabs launcher's defaults, resolve steps and package chooser.
package launcher

import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import customtabs.TabIntent
import fallback.FallbackPackages
import lambdas.TaggedFunction

object LauncherDefaults {
    val preferredPackages = listOf("com.android.chrome", "com.chrome.beta", "com.chrome.dev", "com.google.android.apps.chrome")
}

object ResolveFilters {
    val ACTIVITY_STEP: (Any?) -> Any? = { (it as ResolveInfo).activityInfo.packageName }
    val PACKAGE_STEP: (Any?) -> Any? = { it != null }
}

object PackageChooser {
    @JvmStatic
    fun setPackage(tabIntent: TabIntent, context: Context, preferred: List<String>, ignoreDefault: Boolean, fallback: FallbackPackages) {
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
