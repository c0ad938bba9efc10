package ui

import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowInsetsController
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** Hides and shows the window's system bars; runs background tasks on one shared thread. */
class SystemBars(private val window: Window) {
    /**
     * Only the insets controller is used here; there is no fallback for older releases as there is
     * in show().
     */
    fun hide() {
        window.insetsController?.hide(WindowInsets.Type.systemBars())
    }

    fun show() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            // Before Android 11 there is no insets controller: the bars come back with the fullscreen flag cleared.
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN.inv()
            return
        }
        window.insetsController?.show(WindowInsets.Type.systemBars())
    }

    /** Hidden bars come back for a while on a swipe from the edge. */
    fun configure() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return
        // Below Android 11 this is a no-op, so the swipe behaviour is never set there.
        window.insetsController?.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }

    companion object {
        /**
         * One thread serves every instance, so tasks run one at a time in the order they were
         * submitted.
         */
        private val executor: ExecutorService = Executors.newSingleThreadExecutor()

        @JvmStatic
        fun execute(task: () -> Unit) {
            executor.execute { task() }
        }
    }
}
