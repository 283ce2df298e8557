/*
 * Robolectric tests for Holder kind 7, which turns CustomTabsOptions into a TabIntent. They check
 * that every option reaches the intent extras and that resource names which don't resolve are left
 * out. They check that out-of-range values throw IllegalArgumentException and how the target
 * package is picked from what install registers in the shadow package manager. Packages installed
 * in one test don't carry into the next, as Robolectric resets the application between tests.
 */
package app.browser

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tabs.AnimationsOptions
import tabs.BrowserOptions
import tabs.CloseButtonOptions
import tabs.ColorSchemeOptions
import tabs.ColorSchemesOptions
import tabs.CustomTabsOptions
import tabs.PartialOptions

@RunWith(RobolectricTestRunner::class)
class CustomTabsTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Registers a package: browses adds an activity answering http VIEW intents in the BROWSABLE
     * category, and providesTabs adds a service filtered on the Custom Tabs service action. The
     * flags are independent, so a package can offer tabs without being a browser.
     */
    private fun install(packageName: String, browses: Boolean, providesTabs: Boolean) {
        val packageManager = shadowOf(context.packageManager)
        if (browses) {
            val activity = ComponentName(packageName, "$packageName.Browser")
            packageManager.addActivityIfNotPresent(activity)
            val filter = IntentFilter(Intent.ACTION_VIEW)
            filter.addCategory(Intent.CATEGORY_BROWSABLE)
            filter.addDataScheme("http")
            packageManager.addIntentFilterForActivity(activity, filter)
        }
        if (providesTabs) {
            val service = ComponentName(packageName, "$packageName.Tabs")
            packageManager.addServiceIfNotPresent(service)
            packageManager.addIntentFilterForService(service, IntentFilter("android.support.customtabs.action.CustomTabsService"))
        }
    }

    /**
     * Each call uses a fresh kind-7 Holder and the application context, so no builder state
     * carries between calls.
     */
    private fun build(options: CustomTabsOptions) = Holder(7).buildCustomTabsIntent(context, options)

    @Test
    fun buildsTheIntentFromEveryOption() {
        install("com.chrome.beta", browses = true, providesTabs = true)
        // Colors are Longs. Traced through the checks below, toolbar 0x112233 and navigation bar
        // 0x80445566 come back with alpha forced to 0xFF, while the divider 0x10778899 keeps its
        // own alpha.
        val scheme = ColorSchemeOptions(0x112233L, 0x80445566L, 0x10778899L)
        val options = CustomTabsOptions(
            colorSchemes = ColorSchemesOptions(2L, lightParams = scheme, darkParams = scheme, defaultParams = scheme),
            closeButton = CloseButtonOptions("android:drawable/ic_delete", 1L),
            urlBarHidingEnabled = true,
            shareState = 2L,
            showTitle = true,
            instantAppsEnabled = false,
            animations = AnimationsOptions("android:anim/fade_in", "android:anim/fade_out", "android:anim/fade_in", "android:anim/fade_out"),
            partial = PartialOptions(300.4, 1L, 16L),
            browser = BrowserOptions(headers = mapOf("Accept-Language" to "en"))
        )
        val tabIntent = build(options)
        val intent = tabIntent.intent

        assertEquals(Intent.ACTION_VIEW, intent.action)
        // com.chrome.beta is the only installed package offering Custom Tabs here, so it is
        // picked.
        assertEquals("com.chrome.beta", intent.`package`)
        assertEquals(2, intent.getIntExtra("androidx.browser.customtabs.extra.COLOR_SCHEME", -1))
        // Scheme 2 is the dark scheme, and its bundle sits under the key "2" inside the
        // color-scheme params bundle.
        val dark = intent.getBundleExtra("androidx.browser.customtabs.extra.COLOR_SCHEME_PARAMS")!!.getBundle("2")!!
        assertEquals(0xFF112233.toInt(), dark.getInt("android.support.customtabs.extra.TOOLBAR_COLOR"))
        assertEquals(0xFF445566.toInt(), dark.getInt("androidx.browser.customtabs.extra.NAVIGATION_BAR_COLOR"))
        assertEquals(0x10778899, dark.getInt("androidx.browser.customtabs.extra.NAVIGATION_BAR_DIVIDER_COLOR"))
        // The secondary toolbar color was never given, so its key must be absent rather than 0.
        assertFalse(dark.containsKey("android.support.customtabs.extra.SECONDARY_TOOLBAR_COLOR"))
        // The default params also land as top-level extras, next to the per-scheme bundles.
        assertEquals(0xFF112233.toInt(), intent.getIntExtra("android.support.customtabs.extra.TOOLBAR_COLOR", 0))
        // The close-button icon is resolved from its android:drawable name into a Bitmap extra.
        assertNotNull(intent.getParcelableExtra("android.support.customtabs.extra.CLOSE_BUTTON_ICON", Bitmap::class.java))
        assertEquals(1, intent.getIntExtra("androidx.browser.customtabs.extra.CLOSE_BUTTON_POSITION", -1))
        assertEquals(true, intent.getBooleanExtra("android.support.customtabs.extra.ENABLE_URLBAR_HIDING", false))
        assertEquals(2, intent.getIntExtra("androidx.browser.customtabs.extra.SHARE_STATE", -1))
        // showTitle true becomes title visibility 1.
        assertEquals(1, intent.getIntExtra("android.support.customtabs.extra.TITLE_VISIBILITY", -1))
        assertEquals(false, intent.getBooleanExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true))
        assertNotNull(tabIntent.startAnimationBundle)
        assertNotNull(intent.getBundleExtra("android.support.customtabs.extra.EXIT_ANIMATION_BUNDLE"))
        assertEquals(300, intent.getIntExtra("androidx.browser.customtabs.extra.INITIAL_ACTIVITY_HEIGHT_PX", -1))
        assertEquals(1, intent.getIntExtra("androidx.browser.customtabs.extra.ACTIVITY_HEIGHT_RESIZE_BEHAVIOR", -1))
        assertEquals(16, intent.getIntExtra("androidx.browser.customtabs.extra.TOOLBAR_CORNER_RADIUS_DP", -1))
        assertEquals("en", intent.getBundleExtra("com.android.browser.headers")!!.getString("Accept-Language"))
        // The session extra is always present, even though no session was given.
        assertTrue(intent.extras!!.containsKey("android.support.customtabs.extra.SESSION"))
    }

    @Test
    fun leavesOutUnknownResources() {
        val options = CustomTabsOptions(
            closeButton = CloseButtonOptions("android:drawable/no_such_icon"),
            animations = AnimationsOptions("android:anim/fade_in", "android:anim/no_such", "android:anim/fade_in", null)
        )
        // A name that doesn't resolve drops its whole item. The unknown icon gives no icon extra,
        // the start pair with one unknown name gives no start bundle, and the exit pair with a
        // null name gives no exit extra.
        val tabIntent = build(options)

        assertFalse(tabIntent.intent.hasExtra("android.support.customtabs.extra.CLOSE_BUTTON_ICON"))
        assertNull(tabIntent.startAnimationBundle)
        assertFalse(tabIntent.intent.hasExtra("android.support.customtabs.extra.EXIT_ANIMATION_BUNDLE"))
        // Nothing is installed in this test, so no package is set.
        assertNull(tabIntent.intent.`package`)
    }

    @Test
    fun rejectsValuesOutOfRange() {
        // Each case breaks one range: scheme 3 or −1, close position 3, height 0.4 (300.4 and 100
        // pass), resize behavior 3 (0 and 1 pass), and corner radius 17 or −1 (16 passes).
        val invalid = listOf(
            CustomTabsOptions(colorSchemes = ColorSchemesOptions(3L)),
            CustomTabsOptions(colorSchemes = ColorSchemesOptions(-1L)),
            CustomTabsOptions(closeButton = CloseButtonOptions(position = 3L)),
            CustomTabsOptions(partial = PartialOptions(0.4, 0L)),
            CustomTabsOptions(partial = PartialOptions(100.0, 3L)),
            CustomTabsOptions(partial = PartialOptions(100.0, 0L, 17L)),
            CustomTabsOptions(partial = PartialOptions(100.0, 0L, -1L))
        )
        for (options in invalid) {
            // options.toString() names the failing case in the assertion message.
            assertThrows(options.toString(), IllegalArgumentException::class.java) { build(options) }
        }
    }

    @Test
    fun choosesTheFirstPackageThatProvidesCustomTabs() {
        // Both packages browse, but only org.example.browser offers Custom Tabs, so it wins when
        // no fallback list is given.
        install("org.example.browser", browses = true, providesTabs = true)
        install("org.example.plain", browses = true, providesTabs = false)
        val noFallback = CustomTabsOptions()
        assertEquals("org.example.browser", build(noFallback).intent.`package`)

        val given = CustomTabsOptions(browser = BrowserOptions(fallbackPackages = listOf("org.example.plain", "org.example.other")))
        // A given fallback list replaces the search: plain offers no tabs and other isn't
        // installed yet, so no package is set even though org.example.browser would qualify.
        assertNull(build(given).intent.`package`)
        install("org.example.other", browses = false, providesTabs = true)
        // Once other offers tabs it is chosen, although it can't browse.
        assertEquals("org.example.other", build(given).intent.`package`)

        install("com.android.chrome", browses = false, providesTabs = true)
        // com.android.chrome, which only offers tabs, now wins over org.example.browser.
        assertEquals("com.android.chrome", build(noFallback).intent.`package`)
        val prefersDefault = CustomTabsOptions(browser = BrowserOptions(prefersDefaultBrowser = true))
        // With prefersDefaultBrowser the choice goes back to org.example.browser despite
        // com.android.chrome being installed.
        assertEquals("org.example.browser", build(prefersDefault).intent.`package`)
    }
}
