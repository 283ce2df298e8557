// Stand-in for the Custom Tabs library's intent builder.
package customtabs

import android.app.ActivityOptions
import android.content.Intent
import android.os.Bundle
import app.browser.ColorSchemeParams

class TabIntent(val intent: Intent, val startAnimationBundle: Bundle?)

class TabIntentBuilder {
    val intent = Intent(Intent.ACTION_VIEW)
    var defaultColorSchemeBundle: Bundle? = null
    var instantAppsEnabled = true
    var startAnimations: ActivityOptions? = null
    private val colorSchemeBundles = Bundle()
    private var shareState = 0

    init {
        val session = Bundle()
        session.putBinder("android.support.customtabs.extra.SESSION", null)
        intent.putExtras(session)
    }

    /**
     * The library throws for a scheme outside its range; this stub stores any value.
     */
    fun setColorSchemeParams(scheme: Int, params: ColorSchemeParams) {
        colorSchemeBundles.putBundle(scheme.toString(), params.toBundle())
    }

    /**
     * The library throws for share states outside 0..2; this stub keeps any value.
     */
    fun setShareState(shareState: Int) {
        this.shareState = shareState
    }

    fun build(): TabIntent {
        if (!colorSchemeBundles.isEmpty) {
            intent.putExtra("androidx.browser.customtabs.extra.COLOR_SCHEME_PARAMS", colorSchemeBundles)
        }
        defaultColorSchemeBundle?.let { intent.putExtras(it) }
        intent.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", shareState)
        intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", instantAppsEnabled)
        return TabIntent(intent, startAnimations?.toBundle())
    }
}
