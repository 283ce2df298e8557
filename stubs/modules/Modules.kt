// Stand-in for the dependency-injection module that holds the application context.
package modules

import android.content.Context

class ContextModule(val context: Context)
