// Stands in for the camera library's PreviewView: the view (named in layout XML) a Preview draws the feed on.
package androidx.camera.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.camera.core.Preview

class PreviewView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    /**
     * An empty provider here, so nothing is drawn; the library's PreviewView shows the feed.
     */
    val surfaceProvider: Preview.SurfaceProvider = object : Preview.SurfaceProvider {}
}
