/*
 * Turns a color scheme's optional toolbar and navigation-bar colors into a Bundle keyed by the
 * Custom Tabs extra names, which TabIntentBuilder.setColorSchemeParams stores under the scheme
 * number.
 */
package app.browser

import android.os.Bundle

class ColorSchemeParams(
    private val toolbarColor: Int?,
    private val secondaryToolbarColor: Int?,
    private val navigationBarColor: Int?,
    private val navigationBarDividerColor: Int?
) {
    fun toBundle(): Bundle {
        val bundle = Bundle()
        // A null color leaves its key out instead of writing 0, so a reader can tell an unset
        // color from a zero one.
        toolbarColor?.let { bundle.putInt("android.support.customtabs.extra.TOOLBAR_COLOR", it) }
        secondaryToolbarColor?.let { bundle.putInt("android.support.customtabs.extra.SECONDARY_TOOLBAR_COLOR", it) }
        navigationBarColor?.let { bundle.putInt("androidx.browser.customtabs.extra.NAVIGATION_BAR_COLOR", it) }
        navigationBarDividerColor?.let {
            bundle.putInt("androidx.browser.customtabs.extra.NAVIGATION_BAR_DIVIDER_COLOR", it)
        }
        return bundle
    }
}
