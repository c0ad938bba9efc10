// Stands in for androidx.window.layout.WindowMetricsCalculator: measures the activity's current window.
package androidx.window.layout

import android.app.Activity

class WindowMetricsCalculator {
    /**
     * Uses a platform method from API 30; the library also measures windows on older versions.
     */
    fun computeCurrentWindowMetrics(activity: Activity): WindowMetrics =
        WindowMetrics(activity.windowManager.currentWindowMetrics.bounds)

    companion object {
        @JvmStatic
        fun getOrCreate(): WindowMetricsCalculator = WindowMetricsCalculator()
    }
}
