// Stand-in for the Custom Tabs plug-in's option classes, as its host hands them in.
package tabs

import android.content.Context

data class CustomTabsOptions(
    val colorSchemes: ColorSchemesOptions? = null,
    val closeButton: CloseButtonOptions? = null,
    val urlBarHidingEnabled: Boolean? = null,
    val shareState: Long? = null,
    val showTitle: Boolean? = null,
    val instantAppsEnabled: Boolean? = null,
    val animations: AnimationsOptions? = null,
    val partial: PartialOptions? = null,
    val browser: BrowserOptions? = null
)

data class ColorSchemesOptions(
    val colorScheme: Long? = null,
    val lightParams: ColorSchemeOptions? = null,
    val darkParams: ColorSchemeOptions? = null,
    val defaultParams: ColorSchemeOptions? = null
)

data class ColorSchemeOptions(
    val toolbarColor: Long? = null,
    val navigationBarColor: Long? = null,
    val navigationBarDividerColor: Long? = null
)

data class CloseButtonOptions(val icon: String? = null, val position: Long? = null)

data class AnimationsOptions(
    val startEnter: String? = null,
    val startExit: String? = null,
    val endEnter: String? = null,
    val endExit: String? = null
)

data class PartialOptions(val initialHeight: Double, val activityHeightResizeBehavior: Long, val cornerRadius: Long? = null)

data class BrowserOptions(
    val prefersDefaultBrowser: Boolean? = null,
    val fallbackPackages: List<String>? = null,
    val headers: Map<String?, String?>? = null
)

class ResourceLookup {
    companion object {
        @JvmStatic
        fun getIdentifier(context: Context, type: String, name: String?): Int {
            return if (name == null) 0 else context.resources.getIdentifier(name, type, context.packageName)
        }
    }
}
