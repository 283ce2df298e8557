/*
 * Wraps one EditText and exposes it as a read-only property.
 */
package app.browser

import android.widget.EditText

class EditTextHelper(val editText: EditText)
