package insets

import android.view.View
import android.view.Window
import ui.SystemBars

/** The window's system-bar controller; MainActivity works through [impl]. */
class SystemBarsController(window: Window, val view: View) {
    /**
     * Created once from the given window.
     */
    @JvmField
    val impl: SystemBars = SystemBars(window)
}
