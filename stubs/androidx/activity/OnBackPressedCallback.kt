// Stands in for androidx.activity's OnBackPressedCallback: a back-press handler that can be switched on and off.
package androidx.activity

abstract class OnBackPressedCallback(var isEnabled: Boolean) {
    abstract fun handleOnBackPressed()
}
