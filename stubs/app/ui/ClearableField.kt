// Stand-in for the material text field's clear-text end icon delegate: what ClickActionListener kind 0 uses.
package app.ui

import android.widget.EditText

open class ClearableField {
    @JvmField var editText: EditText? = null

    open fun notifyCleared() {}
}
