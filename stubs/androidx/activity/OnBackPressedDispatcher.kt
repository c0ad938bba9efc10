// Stands in for androidx.activity's OnBackPressedDispatcher: hands a back press to the last enabled callback.
package androidx.activity

class OnBackPressedDispatcher(private val fallback: Runnable) {
    private val callbacks = ArrayList<OnBackPressedCallback>()

    fun addCallback(callback: OnBackPressedCallback) {
        callbacks.add(callback)
    }

    /** Runs the last enabled callback; without one, the activity's own back handling runs. */
    fun onBackPressed() {
        val callback = callbacks.lastOrNull { it.isEnabled }
        if (callback != null) {
            callback.handleOnBackPressed()
        } else {
            fallback.run()
        }
    }
}
