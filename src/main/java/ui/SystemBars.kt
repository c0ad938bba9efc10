package ui

import android.view.Window
import android.view.WindowInsets
import android.view.WindowInsetsController
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** Hides and shows the window's system bars; runs background tasks on one shared thread. */
class SystemBars(private val window: Window) {
    fun hide() {
        window.insetsController?.hide(WindowInsets.Type.systemBars())
    }

    fun show() {
        window.insetsController?.show(WindowInsets.Type.systemBars())
    }

    /** Hidden bars come back for a while on a swipe from the edge. */
    fun configure() {
        window.insetsController?.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }

    companion object {
        private val executor: ExecutorService = Executors.newSingleThreadExecutor()

        @JvmStatic
        fun execute(task: () -> Unit) {
            executor.execute { task() }
        }
    }
}
