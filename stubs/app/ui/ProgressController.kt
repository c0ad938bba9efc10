// Stand-in for the material library's dismissable progress/snackbar controller: what ClickActionListener
// kind 1 uses.
package app.ui

open class ProgressController {
    open fun dismiss() {}
}
