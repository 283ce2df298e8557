// Stand-in for the compat library's content builder.
package content

import android.net.Uri
import android.os.Bundle
import widget.ContentInfoWrapper

interface ContentBuilder {
    fun build(): ContentInfoHolder

    fun setLinkUri(uri: Uri)

    fun setExtras(bundle: Bundle)

    fun setFlags(flags: Int)
}

class ContentInfoHolder(val wrapper: ContentInfoWrapper)
