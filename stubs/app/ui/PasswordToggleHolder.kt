// Stand-in for the material text field's password toggle end icon delegate: what ClickActionListener
// kind 2 uses.
package app.ui

import android.widget.EditText

open class PasswordToggleHolder {
    @JvmField var editText: EditText? = null

    open fun afterToggle() {}
}
