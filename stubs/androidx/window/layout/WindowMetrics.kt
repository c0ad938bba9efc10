// Stands in for androidx.window.layout.WindowMetrics: the bounds of a window.
package androidx.window.layout

import android.graphics.Rect

class WindowMetrics(val bounds: Rect)
