// Stand-in for the compiler-made lambda classes of the Custom Tabs launcher.
package lambdas

import android.content.Intent
import android.content.pm.PackageManager

class TaggedFunction(val tag: Int, val captured: Any?) : (Any?) -> Any? {
    override fun invoke(packageName: Any?): Any? {
        val intent = Intent("android.support.customtabs.action.CustomTabsService").setPackage(packageName as String)
        return (captured as PackageManager).resolveService(intent, 0) != null
    }
}
