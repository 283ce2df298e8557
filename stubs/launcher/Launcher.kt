// Stand-in for the Custom Tabs launcher's defaults and resolve steps.
package launcher

import android.content.pm.ResolveInfo

object LauncherDefaults {
    val preferredPackages = listOf("com.android.chrome", "com.chrome.beta", "com.chrome.dev", "com.google.android.apps.chrome")
}

object ResolveFilters {
    val ACTIVITY_STEP: (Any?) -> Any? = { (it as ResolveInfo).activityInfo.packageName }
    val PACKAGE_STEP: (Any?) -> Any? = { it != null }
}
